/*
 * Pairs a code with its description, both text, null until set and stored without any check.
 */
package sas.sipremcol.co.conpes.modelos.open;

public class OpenCodigos {

    private String COD;
    private String DESC_COD;

    public void setCOD(String COD) {
        this.COD = COD;
    }

    public String getCOD() {
        return COD;
    }

    public void setDESC_COD(String DESC_COD) {
        this.DESC_COD = DESC_COD;
    }

    public String getDESC_COD() {
        return DESC_COD;
    }
}
