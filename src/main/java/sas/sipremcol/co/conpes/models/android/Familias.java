/*
 * Lists article families from the familias table in one of three ways: all of them, only those
 * with an article whose eca is above zero, or those with an article linked through conpes_accmat
 * to one of the given workforce ids. The instance built with a Context holds the database helper
 * and runs the queries. Each result row becomes a private-constructed instance holding only
 * codFamilia and nombre. All three lookups share query, which reads every row and closes the
 * cursor.
 */
package sas.sipremcol.co.conpes.models.android;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import sas.sipremcol.co.conpes.database.AppDbOpenHelper;

/**
 * Article family (table familias) and the queries on it.
 */
public class Familias {

    private AppDbOpenHelper appDbOpenHelper;

    private int codFamilia;
    private String nombre;

    public Familias(Context context) {
        appDbOpenHelper = AppDbOpenHelper.getInstance(context);
    }

    private Familias() {
    }

    public int getCodFamilia() {
        return codFamilia;
    }

    public String getNombre() {
        return nombre;
    }

    public ArrayList<Familias> getAll() {
        // Null arguments suit SQL that has no placeholders.
        return query("SELECT * FROM familias", null);
    }

    /**
     * Families with at least one ECA article.
     */
    public ArrayList<Familias> getOnlyECA() {
        return query("SELECT * FROM familias WHERE codfamilia IN (SELECT codfamilia FROM articulos WHERE eca > 0)", null);
    }

    /**
     * Families with at least one article that one of the workforces may use (conpes_accmat).
     */
    public ArrayList<Familias> getByConpesWorkforces(ArrayList<Integer> workforcesIds) {
        // One placeholder is made for each id; for example, ids [2, 5] give IN (?,?) bound to "2"
        // and "5".
        String[] args = new String[workforcesIds.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(workforcesIds.get(i));
        }
        return query("SELECT * FROM familias WHERE codfamilia IN (SELECT codfamilia FROM articulos WHERE codigoucc IN " +
                "(SELECT material_coducc FROM conpes_accmat WHERE mano_obra_id IN (" + TextUtils.join(",", Collections.nCopies(args.length, "?")) + ")))", args);
    }

    /**
     * Row instances are built without a helper, so the query methods have to be called on the
     * Context-built instance.
     */
    private ArrayList<Familias> query(String sql, String[] args) {
        ArrayList<Familias> familias = new ArrayList<>();
        Cursor cursor = appDbOpenHelper.getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            Familias familia = new Familias();
            familia.codFamilia = cursor.getInt(cursor.getColumnIndex("codfamilia"));
            familia.nombre = cursor.getString(cursor.getColumnIndex("nombre"));
            familias.add(familia);
        }
        cursor.close();
        return familias;
    }
}
