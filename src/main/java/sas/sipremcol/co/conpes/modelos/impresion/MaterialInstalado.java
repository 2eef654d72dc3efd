/*
 * Holds one installed material's quantity and description, filled by setters; the quantity is 0
 * until set.
 */
package sas.sipremcol.co.conpes.modelos.impresion;

public class MaterialInstalado {

    private int cantidad;
    private String descripcion;

    public void setCantidad(int cantidad) {
        this.cantidad = cantidad;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
