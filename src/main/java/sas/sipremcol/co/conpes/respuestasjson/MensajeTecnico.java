/*
 * Turns one technician message into column values keyed by column name, and getNombreTabla names
 * the table that receives them. No constructor or setter in this class fills the fields.
 */
package sas.sipremcol.co.conpes.respuestasjson;

import android.content.ContentValues;

/**
 * A message of the server for the technician, stored as is in mensajes_siprem.
 */
public class MensajeTecnico {

    private int id;
    private String titulo;
    private String subtitulo;
    private String contenido;
    private String fecha;
    private String hora;

    public String getNombreTabla() {
        return "mensajes_siprem";
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("titulo", titulo);
        values.put("subtitulo", subtitulo);
        values.put("contenido", contenido);
        values.put("fecha", fecha);
        values.put("hora", hora);
        return values;
    }
}
