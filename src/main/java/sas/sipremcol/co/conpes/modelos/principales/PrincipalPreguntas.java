/*
 * Holds a question's id, its text and the chosen option as text, set through setters and not
 * readable back here.
 */
package sas.sipremcol.co.conpes.modelos.principales;

public class PrincipalPreguntas {

    private int id;
    private String pregunta;
    private String opcion;

    public void setId(int id) {
        this.id = id;
    }

    public void setPregunta(String pregunta) {
        this.pregunta = pregunta;
    }

    public void setOpcion(String opcion) {
        this.opcion = opcion;
    }
}
