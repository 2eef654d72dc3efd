/*
 * Holds an order number with its latitude and longitude as doubles, set only through the
 * constructor.
 */
package sas.sipremcol.co.conpes.modelos.datos;

public class PosOrden {

    private String numOrden;
    private double latitud;
    private double longitud;

    public PosOrden(String numOrden, double latitud, double longitud) {
        this.numOrden = numOrden;
        this.latitud = latitud;
        this.longitud = longitud;
    }
}
