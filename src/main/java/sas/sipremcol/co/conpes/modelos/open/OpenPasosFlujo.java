/*
 * Holds one flow-step row filled through setters (lot, flow type, step number, condition values,
 * description and action code), with no getters in this class.
 */
package sas.sipremcol.co.conpes.modelos.open;

public class OpenPasosFlujo {

    private String NUM_LOTE;
    private String TIP_FLUJO;
    /**
     * The step number and the OPCOND, CONDICION and ELSEACCION values are ints, so each reads 0
     * until its setter runs.
     */
    private int NUM_PASO;
    private int OPCOND;
    private String DESCRIPCION;
    private int CONDICION;
    private int ELSEACCION;
    private String CO_ACCEJE;

    public void setNUM_LOTE(String NUM_LOTE) {
        this.NUM_LOTE = NUM_LOTE;
    }

    public void setTIP_FLUJO(String TIP_FLUJO) {
        this.TIP_FLUJO = TIP_FLUJO;
    }

    public void setNUM_PASO(int NUM_PASO) {
        this.NUM_PASO = NUM_PASO;
    }

    public void setOPCOND(int OPCOND) {
        this.OPCOND = OPCOND;
    }

    public void setDESCRIPCION(String DESCRIPCION) {
        this.DESCRIPCION = DESCRIPCION;
    }

    public void setCONDICION(int CONDICION) {
        this.CONDICION = CONDICION;
    }

    public void setELSEACCION(int ELSEACCION) {
        this.ELSEACCION = ELSEACCION;
    }

    public void setCO_ACCEJE(String CO_ACCEJE) {
        this.CO_ACCEJE = CO_ACCEJE;
    }
}
