/*
 * Reads one principal_pruebasmec row into six string fields and exposes each through a getter;
 * there is no conversion back to ContentValues.
 */
package sas.sipremcol.co.conpes.modelos.datos;

import android.database.Cursor;

/**
 * Fila de la tabla principal_pruebasmec.
 */
public class PrincipalPruebasMec {

    private String cn;
    private String cfn;
    private String vnt;
    private String vrs;
    private String vst;
    private String vrt;

    /**
     * The cursor must already sit on a row; each column is found by name, so the query must select
     * cn, cfn, vnt, vrs, vst and vrt, while ca_orden is not read.
     */
    public static PrincipalPruebasMec cursoToPrincipalPruebasMec(Cursor cursor) {
        PrincipalPruebasMec p = new PrincipalPruebasMec();
        p.cn = cursor.getString(cursor.getColumnIndex("cn"));
        p.cfn = cursor.getString(cursor.getColumnIndex("cfn"));
        p.vnt = cursor.getString(cursor.getColumnIndex("vnt"));
        p.vrs = cursor.getString(cursor.getColumnIndex("vrs"));
        p.vst = cursor.getString(cursor.getColumnIndex("vst"));
        p.vrt = cursor.getString(cursor.getColumnIndex("vrt"));
        return p;
    }

    public String getCn() {
        return cn;
    }

    public String getCfn() {
        return cfn;
    }

    public String getVnt() {
        return vnt;
    }

    public String getVrs() {
        return vrs;
    }

    public String getVst() {
        return vst;
    }

    public String getVrt() {
        return vrt;
    }
}
