/*
 * Holds an id and an irregularidad text, each written through its setter.
 */
package sas.sipremcol.co.conpes.modelos.formularios;

public class FormIrregularidades {

    private int id;
    private String irregularidad;

    public void setId(int id) {
        this.id = id;
    }

    public void setIrregularidad(String irregularidad) {
        this.irregularidad = irregularidad;
    }
}
