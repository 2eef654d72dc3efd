/*
 * Holds a type code and its description, read and written through plain getters and setters named
 * after the uppercase fields.
 */
package sas.sipremcol.co.conpes.modelos.open;

public class OpenTipos {

    private String TIPO;
    private String DESC_TIPO;

    public void setTIPO(String TIPO) {
        this.TIPO = TIPO;
    }

    public String getTIPO() {
        return TIPO;
    }

    public void setDESC_TIPO(String DESC_TIPO) {
        this.DESC_TIPO = DESC_TIPO;
    }

    public String getDESC_TIPO() {
        return DESC_TIPO;
    }
}
