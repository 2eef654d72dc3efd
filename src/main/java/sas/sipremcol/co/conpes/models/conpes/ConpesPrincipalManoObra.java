/*
 * Links a workforce to an order in conpes_principal_mano_obra, and removes such links. The Context
 * constructor builds an instance that holds the database helper and runs insert and remove. The
 * two-argument constructor builds a row value with no helper, which is then passed to insert.
 */
package sas.sipremcol.co.conpes.models.conpes;

import android.content.ContentValues;
import android.content.Context;

import sas.sipremcol.co.conpes.database.AppDbOpenHelper;

/**
 * Link of a CONPES workforce to an order (table conpes_principal_mano_obra).
 */
public class ConpesPrincipalManoObra {

    private AppDbOpenHelper appDbOpenHelper;

    private int manoObraId;
    private String numOrden;

    public ConpesPrincipalManoObra(Context context) {
        appDbOpenHelper = AppDbOpenHelper.getInstance(context);
    }

    public ConpesPrincipalManoObra(int manoObraId, String numOrden) {
        this.manoObraId = manoObraId;
        this.numOrden = numOrden;
    }

    /**
     * Returns the new row id, or -1 if the insert fails, because SQLiteDatabase.insert reports
     * errors that way instead of throwing.
     */
    public long insert(ConpesPrincipalManoObra row) {
        ContentValues values = new ContentValues();
        values.put("mano_obra_id", row.manoObraId);
        values.put("num_orden", row.numOrden);
        return appDbOpenHelper.getWritableDatabase().insert("conpes_principal_mano_obra", null, values);
    }

    /**
     * Deletes the links of the workforce to the order; returns how many went.
     */
    public int remove(int manoObraId, String numOrden) {
        return appDbOpenHelper.getWritableDatabase().delete("conpes_principal_mano_obra", "mano_obra_id = ? AND num_orden = ?", new String[]{String.valueOf(manoObraId), numOrden});
    }
}
