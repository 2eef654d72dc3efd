/*
 * Groups a material's description with three int values, reference, quantity and location code,
 * all set once by the constructor.
 */
package sas.sipremcol.co.conpes.modelos;

public class Material {

    private String descripcion;
    private int referencia;
    private int cantidadMaterial;
    private int codUbicacion;

    public Material(String descripcion, int referencia, int cantidadMaterial, int codUbicacion) {
        this.descripcion = descripcion;
        this.referencia = referencia;
        this.cantidadMaterial = cantidadMaterial;
        this.codUbicacion = codUbicacion;
    }
}
