/*
 * Builds an object from the cursor's current row by column name, reading ca_orden and factor as
 * text and the six test results as ints.
 */
package sas.sipremcol.co.conpes.modelos.principales;

import android.database.Cursor;

/**
 * Fila de la tabla principal_pruebas_baja.
 */
public class PrincipalPruebasBaja {

    private String caOrden;
    private int conexiones;
    private int puentes;
    private int continuidad;
    private int display;
    private int integrador;
    private int revisionLab;
    private String factor;

    /**
     * The cursor must already be on a row and return every named column, including revision_lab,
     * which fills revisionLab.
     */
    public static PrincipalPruebasBaja cursorToPrincipalPruebasBaja(Cursor cursor) {
        PrincipalPruebasBaja p = new PrincipalPruebasBaja();
        p.caOrden = cursor.getString(cursor.getColumnIndex("ca_orden"));
        p.conexiones = cursor.getInt(cursor.getColumnIndex("conexiones"));
        p.puentes = cursor.getInt(cursor.getColumnIndex("puentes"));
        p.continuidad = cursor.getInt(cursor.getColumnIndex("continuidad"));
        p.display = cursor.getInt(cursor.getColumnIndex("display"));
        p.integrador = cursor.getInt(cursor.getColumnIndex("integrador"));
        p.revisionLab = cursor.getInt(cursor.getColumnIndex("revision_lab"));
        p.factor = cursor.getString(cursor.getColumnIndex("factor"));
        return p;
    }
}
