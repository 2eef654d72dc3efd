/*
 * Holds one test record: the typed value of each phase, how many fases it has, which phases must
 * be asked for, and the maximum length allowed for R. Only id and the three values can be read
 * back; this class has no getter for fases, the pedir flags or maxLengthR.
 */
package sas.sipremcol.co.conpes.modelos.recyclerview;

/**
 * Prueba con valores por fase R, S, T (tabla principal_pruebas).
 */
public class PruebasRST {

    private int id;
    /**
     * The values stay as raw text, so no number is parsed or checked here.
     */
    private String valorEdtR;
    private String valorEdtS;
    private String valorEdtT;
    private int fases;
    /**
     * There is one flag per phase, and each stays false until its setter runs.
     */
    private boolean pedirR;
    private boolean pedirS;
    private boolean pedirT;
    private int maxLengthR;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setValorEdtR(String valorEdtR) {
        this.valorEdtR = valorEdtR;
    }

    public String getValorEdtR() {
        return valorEdtR;
    }

    public void setValorEdtS(String valorEdtS) {
        this.valorEdtS = valorEdtS;
    }

    public String getValorEdtS() {
        return valorEdtS;
    }

    public void setValorEdtT(String valorEdtT) {
        this.valorEdtT = valorEdtT;
    }

    public String getValorEdtT() {
        return valorEdtT;
    }

    public void setFases(int fases) {
        this.fases = fases;
    }

    public void setPedirR(boolean pedirR) {
        this.pedirR = pedirR;
    }

    public void setPedirS(boolean pedirS) {
        this.pedirS = pedirS;
    }

    public void setPedirT(boolean pedirT) {
        this.pedirT = pedirT;
    }

    public void setMaxLengthR(int maxLengthR) {
        this.maxLengthR = maxLengthR;
    }
}
