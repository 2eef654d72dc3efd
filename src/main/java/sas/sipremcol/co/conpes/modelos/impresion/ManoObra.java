/*
 * Holds one labour line (a number, a type and a description), fixed at construction, since there
 * are no setters or getters.
 */
package sas.sipremcol.co.conpes.modelos.impresion;

public class ManoObra {

    private int consecutivo;
    private String tipo;
    private String descripcion;

    public ManoObra(int consecutivo, String tipo, String descripcion) {
        this.consecutivo = consecutivo;
        this.tipo = tipo;
        this.descripcion = descripcion;
    }
}
