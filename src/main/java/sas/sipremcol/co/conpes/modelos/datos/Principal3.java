/*
 * Converts the lone ca_orden column of principal_3 both ways: cursorToPrincipal3 reads it from the
 * cursor's current row by name and toContentValues packs it for an insert.
 */
package sas.sipremcol.co.conpes.modelos.datos;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Fila de la tabla principal_3.
 */
public class Principal3 {

    private String caOrden;

    public static Principal3 cursorToPrincipal3(Cursor cursor) {
        Principal3 principal3 = new Principal3();
        principal3.caOrden = cursor.getString(cursor.getColumnIndex("ca_orden"));
        return principal3;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("ca_orden", caOrden);
        return values;
    }
}
