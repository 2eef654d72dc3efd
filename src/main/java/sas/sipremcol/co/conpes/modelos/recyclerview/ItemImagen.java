/*
 * Holds the nombre, fecha, ruta and estado strings of an image, each set once by the constructor;
 * no setter changes them.
 */
package sas.sipremcol.co.conpes.modelos.recyclerview;

public class ItemImagen {

    private String nombre;
    private String fecha;
    private String ruta;
    private String estado;

    public ItemImagen(String nombre, String fecha, String ruta, String estado) {
        this.nombre = nombre;
        this.fecha = fecha;
        this.ruta = ruta;
        this.estado = estado;
    }
}
