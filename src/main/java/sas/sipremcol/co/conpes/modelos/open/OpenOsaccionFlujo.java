/*
 * Uses the same cursor mapping as OpenOsaccion, but CO_ACCEJE and IND_LIQUIDABLE can also be
 * overwritten by setters afterwards.
 */
package sas.sipremcol.co.conpes.modelos.open;

import android.database.Cursor;

public class OpenOsaccionFlujo {

    private String CO_ACCEJE;
    private String IND_LIQUIDABLE;
    private String DESC_COD;

    /**
     * Reads by column name from the current row, so the cursor must be positioned on a row and the
     * query must return all three columns.
     */
    public static OpenOsaccionFlujo cursorToOpenOsaccionFlujo(Cursor cursor) {
        OpenOsaccionFlujo o = new OpenOsaccionFlujo();
        o.CO_ACCEJE = cursor.getString(cursor.getColumnIndex("CO_ACCEJE"));
        o.IND_LIQUIDABLE = cursor.getString(cursor.getColumnIndex("IND_LIQUIDABLE"));
        o.DESC_COD = cursor.getString(cursor.getColumnIndex("DESC_COD"));
        return o;
    }

    public void setCO_ACCEJE(String CO_ACCEJE) {
        this.CO_ACCEJE = CO_ACCEJE;
    }

    public void setIND_LIQUIDABLE(String IND_LIQUIDABLE) {
        this.IND_LIQUIDABLE = IND_LIQUIDABLE;
    }
}
