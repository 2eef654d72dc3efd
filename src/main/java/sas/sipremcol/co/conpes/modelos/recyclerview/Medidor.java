/*
 * Pairs a cod with its descCod, both fixed at construction.
 */
package sas.sipremcol.co.conpes.modelos.recyclerview;

public class Medidor {

    private String cod;
    private String descCod;

    public Medidor(String cod, String descCod) {
        this.cod = cod;
        this.descCod = descCod;
    }
}
