package sas.sipremcol.co.conpes.modelos.principales;

/**
 * Otro aparato del suministro: descripcion, cantidad y watts.
 */
public class OtherSupply {

    private String descripcion;
    private int cantidad;
    private int watts;

    public OtherSupply(String descripcion, int cantidad, int watts) {
        this.descripcion = descripcion;
        this.cantidad = cantidad;
        this.watts = watts;
    }
}
