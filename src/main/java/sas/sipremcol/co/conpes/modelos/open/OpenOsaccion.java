/*
 * Reads the three text columns CO_ACCEJE, IND_LIQUIDABLE and DESC_COD from the cursor's current
 * row into a new object.
 */
package sas.sipremcol.co.conpes.modelos.open;

import android.database.Cursor;

public class OpenOsaccion {

    private String CO_ACCEJE;
    private String IND_LIQUIDABLE;
    private String DESC_COD;

    /**
     * The cursor must already sit on a row and include all three columns.
     */
    public static OpenOsaccion cursorToOpenOsaccion(Cursor cursor) {
        OpenOsaccion o = new OpenOsaccion();
        o.CO_ACCEJE = cursor.getString(cursor.getColumnIndex("CO_ACCEJE"));
        o.IND_LIQUIDABLE = cursor.getString(cursor.getColumnIndex("IND_LIQUIDABLE"));
        o.DESC_COD = cursor.getString(cursor.getColumnIndex("DESC_COD"));
        return o;
    }

    public String getCO_ACCEJE() {
        return CO_ACCEJE;
    }
}
