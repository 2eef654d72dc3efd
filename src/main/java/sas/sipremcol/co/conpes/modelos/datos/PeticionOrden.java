/*
 * Maps a peticiones_ordenes row to and from the database: cursorToPeticionOrden reads the current
 * cursor row by column name and toContentValues builds the values for an insert. Neither touches
 * the local id column nor the tipoIrregularidades list.
 */
package sas.sipremcol.co.conpes.modelos.datos;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import sas.sipremcol.co.conpes.modelos.recyclerview.TipoIrregularidad;

/**
 * Peticion de generar una orden; llega del servidor en la sincronizacion (JSON) y se guarda
 * en peticiones_ordenes con sus tipos de irregularidad en peticion_orden_irregularidad.
 */
public class PeticionOrden {

    private int idServer;
    private String orden;
    private int estado;
    private String observacionDeAnalista;
    /**
     * Starts empty and the getter returns this same list, so callers fill it by adding to what
     * getTipoIrregularidades returns.
     */
    private ArrayList<TipoIrregularidad> tipoIrregularidades = new ArrayList<>();

    public static PeticionOrden cursorToPeticionOrden(Cursor cursor) {
        PeticionOrden p = new PeticionOrden();
        p.idServer = cursor.getInt(cursor.getColumnIndex("id_server"));
        p.orden = cursor.getString(cursor.getColumnIndex("orden"));
        p.estado = cursor.getInt(cursor.getColumnIndex("estado"));
        p.observacionDeAnalista = cursor.getString(cursor.getColumnIndex("observacion_de_analista"));
        return p;
    }

    /**
     * Leaving out id lets INTEGER PRIMARY KEY AUTOINCREMENT assign the next one when these values
     * are inserted.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id_server", idServer);
        values.put("orden", orden);
        values.put("estado", estado);
        values.put("observacion_de_analista", observacionDeAnalista);
        return values;
    }

    public int getIdServer() {
        return idServer;
    }

    public String getOrden() {
        return orden;
    }

    public int getEstado() {
        return estado;
    }

    public String getObservacionDeAnalista() {
        return observacionDeAnalista;
    }

    public ArrayList<TipoIrregularidad> getTipoIrregularidades() {
        return tipoIrregularidades;
    }
}
