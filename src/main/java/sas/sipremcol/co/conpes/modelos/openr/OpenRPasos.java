/*
 * Holds one step record of an order (lot, order number, step number and the step's text fields),
 * filled only through setters and not readable back here.
 */
package sas.sipremcol.co.conpes.modelos.openr;

public class OpenRPasos {

    private String NUM_LOTE;
    private String NUM_OS;
    /**
     * Only NO_PASO is an int; OPCOND and CONDICION are text here, though OpenPasosFlujo keeps
     * same-named values as ints.
     */
    private int NO_PASO;
    private String OPCOND;
    private String PASO;
    private String CONDICION;
    private String CUMPLIDO;
    private String IND_AV;
    private String COD_AV;

    public void setNUM_LOTE(String NUM_LOTE) {
        this.NUM_LOTE = NUM_LOTE;
    }

    public void setNUM_OS(String NUM_OS) {
        this.NUM_OS = NUM_OS;
    }

    public void setNO_PASO(int NO_PASO) {
        this.NO_PASO = NO_PASO;
    }

    public void setOPCOND(String OPCOND) {
        this.OPCOND = OPCOND;
    }

    public void setPASO(String PASO) {
        this.PASO = PASO;
    }

    public void setCONDICION(String CONDICION) {
        this.CONDICION = CONDICION;
    }

    public void setCUMPLIDO(String CUMPLIDO) {
        this.CUMPLIDO = CUMPLIDO;
    }

    public void setIND_AV(String IND_AV) {
        this.IND_AV = IND_AV;
    }

    public void setCOD_AV(String COD_AV) {
        this.COD_AV = COD_AV;
    }
}
