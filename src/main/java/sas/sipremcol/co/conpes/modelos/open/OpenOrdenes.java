/*
 * Holds one order row's values in fields named like upper-case columns, filled only through
 * setters, with NUM_OS the only one readable back.
 */
package sas.sipremcol.co.conpes.modelos.open;

public class OpenOrdenes {

    private String NUM_OS;
    private String NUM_LOTE;
    private String NIC;
    private String F_GEN;
    private String TIP_OS;
    private String USUARIO;
    private String ESTADO2;
    private String DIRECCION;
    /**
     * Count of pending images for the order; an int, so it is 0 until set, and nothing here
     * derives it from image data.
     */
    private int cantidadImgPendientes;

    public void setNUM_OS(String NUM_OS) {
        this.NUM_OS = NUM_OS;
    }

    public String getNUM_OS() {
        return NUM_OS;
    }

    public void setNUM_LOTE(String NUM_LOTE) {
        this.NUM_LOTE = NUM_LOTE;
    }

    public void setNIC(String NIC) {
        this.NIC = NIC;
    }

    public void setF_GEN(String F_GEN) {
        this.F_GEN = F_GEN;
    }

    public void setTIP_OS(String TIP_OS) {
        this.TIP_OS = TIP_OS;
    }

    public void setUSUARIO(String USUARIO) {
        this.USUARIO = USUARIO;
    }

    public void setESTADO2(String ESTADO2) {
        this.ESTADO2 = ESTADO2;
    }

    public void setDIRECCION(String DIRECCION) {
        this.DIRECCION = DIRECCION;
    }

    /**
     * Stores the given count unchanged, including negative values.
     */
    public void setCantidadImgPendientes(int cantidadImgPendientes) {
        this.cantidadImgPendientes = cantidadImgPendientes;
    }
}
