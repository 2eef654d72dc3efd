/*
 * Reads CONPES workforces from conpes_mano_obra in two ways: every workforce linked to an order
 * through conpes_principal_mano_obra, or the one with a given description. The instance built with
 * a Context holds the database helper and runs the queries. Each result row becomes a
 * private-constructed instance holding only id and descripcion. Both lookups go through query,
 * which reads every row and closes the cursor.
 */
package sas.sipremcol.co.conpes.models.conpes;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import sas.sipremcol.co.conpes.database.AppDbOpenHelper;

/**
 * CONPES workforce (table conpes_mano_obra) and the queries on it.
 */
public class ConpesManoObra {

    private AppDbOpenHelper appDbOpenHelper;

    private int id;
    private String descripcion;

    public ConpesManoObra(Context context) {
        appDbOpenHelper = AppDbOpenHelper.getInstance(context);
    }

    private ConpesManoObra() {
    }

    public int getId() {
        return id;
    }

    public String getDescripcion() {
        return descripcion;
    }

    /**
     * Workforces linked to the order (conpes_principal_mano_obra), one entry per link.
     */
    public ArrayList<ConpesManoObra> getAllByOrder(String numOrden) {
        // Selecting m.* keeps only the workforce columns, so query can read id and descripcion by
        // name without clashing with the link table's columns.
        return query("SELECT m.* FROM conpes_mano_obra m JOIN conpes_principal_mano_obra p ON p.mano_obra_id = m.id " +
                "WHERE p.num_orden = ?", new String[]{numOrden});
    }

    /**
     * The workforce with this description, or null.
     */
    public ConpesManoObra getByDescription(String descripcion) {
        // Because of LIMIT 1, the first match wins when descriptions repeat; an empty result gives
        // null.
        ArrayList<ConpesManoObra> list = query("SELECT * FROM conpes_mano_obra WHERE descripcion = ? LIMIT 1", new String[]{descripcion});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Row instances get no helper, so the lookups have to be called on the Context-built instance.
     */
    private ArrayList<ConpesManoObra> query(String sql, String[] args) {
        ArrayList<ConpesManoObra> list = new ArrayList<>();
        Cursor cursor = appDbOpenHelper.getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            ConpesManoObra manoObra = new ConpesManoObra();
            manoObra.id = cursor.getInt(cursor.getColumnIndex("id"));
            manoObra.descripcion = cursor.getString(cursor.getColumnIndex("descripcion"));
            list.add(manoObra);
        }
        cursor.close();
        return list;
    }
}
