/*
 * Queries the articulos catalogue, either on its own or joined with an order's material tables and
 * with the conpes_accmat workforce table, and turns each result row into an Articulos. An instance
 * built with a Context holds the database helper and runs the queries. Each result row becomes a
 * separate instance, made by the private constructor, that carries only descripcion, codigoucc and
 * serie and has no helper. Every list query goes through query and fromCursor, which read the
 * whole cursor into a list and then close it, so the query methods must be called on the
 * Context-built instance.
 */
package sas.sipremcol.co.conpes.models.android;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import sas.sipremcol.co.conpes.database.AppDbOpenHelper;
import sas.sipremcol.co.conpes.models.forRecyclerview.ArticleForAdapter;

/**
 * Article of the catalogue (table articulos) and the queries on it.
 */
public class Articulos {

    /**
     * Null on the row instances built by fromCursor; only the Context constructor sets it.
     */
    private AppDbOpenHelper appDbOpenHelper;

    private String descripcion;
    private String codigoUcc;
    private int serie;

    public Articulos(Context context) {
        appDbOpenHelper = AppDbOpenHelper.getInstance(context);
    }

    private Articulos() {
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getCodigoUcc() {
        return codigoUcc;
    }

    public int getSerie() {
        return serie;
    }

    /**
     * Because of LIMIT 1, only the first row SQLite returns is used when codes repeat; the method
     * returns null when no article matches.
     */
    public Articulos getByCodeUcc(String codigoUcc) {
        ArrayList<Articulos> articulos = query("SELECT * FROM articulos WHERE codigoucc = ? LIMIT 1", new String[]{codigoUcc});
        return articulos.isEmpty() ? null : articulos.get(0);
    }

    /**
     * Installed materials of the order (conpes_dato_material, state "Instalado") followed by the
     * retired ones (conpes_dato_material_ret, state "Retirado").
     */
    public ArrayList<ArticleForAdapter> getAllArticlesForAdapterByOrder(String numOrden) {
        ArrayList<ArticleForAdapter> items = new ArrayList<>();
        // Both halves of the UNION ALL bind numOrden, so two arguments are passed. The second half
        // takes its column names from the first, which lets retired rows also be read as cantidad
        // and estado. A material whose code has no articulos row is dropped by the inner JOINs.
        Cursor cursor = appDbOpenHelper.getReadableDatabase().rawQuery(
                "SELECT a.*, d.material_cant AS cantidad, 'Instalado' AS estado FROM conpes_dato_material d " +
                        "JOIN articulos a ON a.codigoucc = d.material_coducc WHERE d.num_orden = ? " +
                        "UNION ALL SELECT a.*, r.material_cant, 'Retirado' FROM conpes_dato_material_ret r " +
                        "JOIN articulos a ON a.codigoucc = r.material_coducc WHERE r.num_orden = ?",
                new String[]{numOrden, numOrden});
        while (cursor.moveToNext()) {
            ArticleForAdapter item = new ArticleForAdapter();
            // fromCursor reads only the article columns that come from a.*, so cantidad and estado
            // are read separately on the next lines.
            item.setArticulo(fromCursor(cursor));
            item.setQuantity(cursor.getInt(cursor.getColumnIndex("cantidad")));
            item.setState(cursor.getString(cursor.getColumnIndex("estado")));
            items.add(item);
        }
        cursor.close();
        return items;
    }

    public ArrayList<Articulos> getAllByFamilyECA(int codFamilia, int eca) {
        return query("SELECT * FROM articulos WHERE codfamilia = ? AND eca = ?", new String[]{String.valueOf(codFamilia), String.valueOf(eca)});
    }

    public ArrayList<Articulos> getAllByFamilyOS(int codFamilia, int os) {
        return query("SELECT * FROM articulos WHERE codfamilia = ? AND os = ?", new String[]{String.valueOf(codFamilia), String.valueOf(os)});
    }

    public ArrayList<Articulos> getAllByFamilyConpes(int codFamilia) {
        // Unlike the ECA and OS variants, conpes is fixed to 1 here instead of being passed in.
        return query("SELECT * FROM articulos WHERE codfamilia = ? AND conpes = 1", new String[]{String.valueOf(codFamilia)});
    }

    /**
     * Articles of the family that one of the workforces may use (conpes_accmat).
     */
    public ArrayList<Articulos> getAllByFamilyAndWorkforce(int codFamilia, ArrayList<Integer> workforcesIds) {
        // The arguments follow the order of the placeholders: codFamilia first, then one entry for
        // each workforce id.
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(codFamilia));
        for (Integer id : workforcesIds) {
            args.add(String.valueOf(id));
        }
        // One ? is generated for each id; for example, ids [4, 9] give IN (?,?) with the arguments
        // [codFamilia, "4", "9"].
        return query("SELECT * FROM articulos WHERE codfamilia = ? AND codigoucc IN (SELECT material_coducc FROM conpes_accmat " +
                "WHERE mano_obra_id IN (" + TextUtils.join(",", Collections.nCopies(workforcesIds.size(), "?")) + "))", args.toArray(new String[0]));
    }

    /**
     * Runs the SQL on the readable database, collects every row through fromCursor, and closes the
     * cursor before returning.
     */
    private ArrayList<Articulos> query(String sql, String[] args) {
        ArrayList<Articulos> articulos = new ArrayList<>();
        Cursor cursor = appDbOpenHelper.getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            articulos.add(fromCursor(cursor));
        }
        cursor.close();
        return articulos;
    }

    /**
     * The cursor must be on a row whose result has descripcion, codigoucc and serie columns; any
     * other columns are ignored.
     */
    private static Articulos fromCursor(Cursor cursor) {
        Articulos articulo = new Articulos();
        articulo.descripcion = cursor.getString(cursor.getColumnIndex("descripcion"));
        articulo.codigoUcc = cursor.getString(cursor.getColumnIndex("codigoucc"));
        articulo.serie = cursor.getInt(cursor.getColumnIndex("serie"));
        return articulo;
    }
}
