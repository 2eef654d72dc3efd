/*
 * Holds a codigo, an equipo, a watUnidad and a cantidad, each set once by the constructor; no
 * setter changes them.
 */
package sas.sipremcol.co.conpes.modelos.recyclerview;

public class ItemAparato {

    private int codigo;
    private String equipo;
    private int watUnidad;
    private int cantidad;

    public ItemAparato(int codigo, String equipo, int watUnidad, int cantidad) {
        this.codigo = codigo;
        this.equipo = equipo;
        this.watUnidad = watUnidad;
        this.cantidad = cantidad;
    }
}
