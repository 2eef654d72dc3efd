/*
 * Maps the answers record to table columns in two forms: the update form writes only respuestas
 * and estado, and the insert form adds usuario and fecha on top of it.
 */
package sas.sipremcol.co.conpes.modelos.principales;

import android.content.ContentValues;

import sas.sipremcol.co.conpes.modelos.openr.BaseModelo;

/**
 * Respuestas del cuestionario de seguridad de un usuario en una fecha; llegan del servidor
 * (JSON) y se guardan en principal_respuestas_seguridad.
 */
public class PrincipalRespuestasSeguridad implements BaseModelo {

    private String usuario;
    private String fecha;
    private String respuestas;
    private int estado;

    @Override
    public String getNombreTabla() {
        return "principal_respuestas_seguridad";
    }

    @Override
    public ContentValues toContentValues() {
        // Starting from the update map keeps the shared columns identical in both forms; an update
        // built from toContentValuesToUpdate leaves usuario and fecha untouched.
        ContentValues values = toContentValuesToUpdate();
        values.put("usuario", usuario);
        values.put("fecha", fecha);
        return values;
    }

    public ContentValues toContentValuesToUpdate() {
        ContentValues values = new ContentValues();
        values.put("respuestas", respuestas);
        values.put("estado", estado);
        return values;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getFecha() {
        return fecha;
    }
}
