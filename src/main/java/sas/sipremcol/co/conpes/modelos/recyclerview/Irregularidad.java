/*
 * Holds one row of the irregularidades table, built from a database cursor by
 * cursorToIrregularidad and read back through its two getters.
 */
package sas.sipremcol.co.conpes.modelos.recyclerview;

import android.database.Cursor;

/**
 * Fila de la tabla irregularidades.
 */
public class Irregularidad {

    private int id;
    private String irregularidad;

    /**
     * The cursor must already sit on a row whose result has both an id and an irregularidad
     * column.
     */
    public static Irregularidad cursorToIrregularidad(Cursor cursor) {
        Irregularidad i = new Irregularidad();
        i.id = cursor.getInt(cursor.getColumnIndex("id"));
        i.irregularidad = cursor.getString(cursor.getColumnIndex("irregularidad"));
        return i;
    }

    public int getId() {
        return id;
    }

    public String getIrregularidad() {
        return irregularidad;
    }
}
