/*
 * Holds one message for a list: id, titulo, subtitulo, fecha and hora are filled through setters
 * after construction and read back through getters, while the colour stays fixed.
 */
package sas.sipremcol.co.conpes.modelos.recyclerview;

public class ItemMensaje {

    private int id;
    private String titulo;
    private String subtitulo;
    private String fecha;
    private String hora;
    // Color con el que se muestra el mensaje (el mismo para todos)
    private int color = 0xFF1565C0;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setSubtitulo(String subtitulo) {
        this.subtitulo = subtitulo;
    }

    public String getSubtitulo() {
        return subtitulo;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getFecha() {
        return fecha;
    }

    public void setHora(String hora) {
        this.hora = hora;
    }

    public String getHora() {
        return hora;
    }

    /**
     * Always returns 0xFF1565C0, whose leading FF byte makes it fully opaque, because no setter
     * ever changes the colour.
     */
    public int getColor() {
        return color;
    }
}
