/*
 * Like PrincipalPreguntas, except the option is an int, so an unset option reads as 0.
 */
package sas.sipremcol.co.conpes.modelos.principales;

public class PrincipalPreguntasSeguridad {

    private int id;
    private String pregunta;
    private int opcion;

    public void setId(int id) {
        this.id = id;
    }

    public void setPregunta(String pregunta) {
        this.pregunta = pregunta;
    }

    public void setOpcion(int opcion) {
        this.opcion = opcion;
    }
}
