/*
 * Holds an id, a description and estado; the two-argument constructor leaves estado at 0, and only
 * the id can be read back.
 */
package sas.sipremcol.co.conpes.modelos.recyclerview;

public class Alarma {

    private int id;
    private String descripcion;
    private int estado;

    public Alarma(int id, String descripcion) {
        this.id = id;
        this.descripcion = descripcion;
    }

    public Alarma(int id, String descripcion, int estado) {
        this(id, descripcion);
        this.estado = estado;
    }

    public int getId() {
        return id;
    }
}
