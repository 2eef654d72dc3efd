/*
 * Reads irregularity types from a cursor, turns a list of them into spinner labels, and turns one
 * type into the values of a row that links it to a petition. toContentValues only carries what
 * setObservacion and setIdPeticion stored beforehand; if they were not called, id_peticion is 0
 * and observacion is null.
 */
package sas.sipremcol.co.conpes.modelos.recyclerview;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * Tipo de una irregularidad (tabla irregularidades_tipo). Con observacion e idPeticion se
 * guarda en peticion_orden_irregularidad.
 */
public class TipoIrregularidad {

    private int id;
    private String descripcion;
    private String observacion;
    private int idPeticion;

    /**
     * The cursor must be on a row; observacion and idPeticion stay unset, because the cursor
     * supplies only id and descripcion.
     */
    public static TipoIrregularidad cursorToTipoIrregularidad(Cursor cursor) {
        TipoIrregularidad t = new TipoIrregularidad();
        t.id = cursor.getInt(cursor.getColumnIndex("id"));
        t.descripcion = cursor.getString(cursor.getColumnIndex("descripcion"));
        return t;
    }

    /**
     * Nombres para el spinner; la posicion 0 es "sin seleccion" y la n es el tipo n-1.
     */
    public static ArrayList<String> tipoIrregularidadesToStrings(ArrayList<TipoIrregularidad> tipos) {
        ArrayList<String> nombres = new ArrayList<>();
        nombres.add("Seleccione un tipo");
        for (TipoIrregularidad t : tipos) {
            nombres.add(t.descripcion);
        }
        return nombres;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // The type's own id goes into id_tipo_irregularidad, while id_peticion and observacion
        // come from the setters.
        values.put("id_peticion", idPeticion);
        values.put("id_tipo_irregularidad", id);
        values.put("observacion", observacion);
        return values;
    }

    public int getId() {
        return id;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    public void setIdPeticion(int idPeticion) {
        this.idPeticion = idPeticion;
    }
}
