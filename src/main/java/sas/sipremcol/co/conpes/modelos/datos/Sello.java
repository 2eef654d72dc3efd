/*
 * Holds one row of principal_sellos2 and converts it both ways: cursorToSello reads the current
 * cursor row by column name, and toContentValues builds the values for an insert or update.
 * Serializable works with no extra code because every field is a String or an int.
 */
package sas.sipremcol.co.conpes.modelos.datos;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * Sello diligenciado en DiligenciarSelloActivity; viaja en el intent de vuelta y se guarda en
 * principal_sellos2. estado, posicion, tipo y color son posiciones en los arreglos de sellos.
 */
public class Sello implements Serializable {

    /**
     * Maps to the ca_orden column, not to a column named num_orden.
     */
    private String numOrden;
    private int estado;
    private int posicion;
    private int tipo;
    private int color;
    private String rutaImg;

    /**
     * The cursor must already be on a row; columns are looked up by name, so their order in the
     * query does not matter.
     */
    public static Sello cursorToSello(Cursor cursor) {
        Sello s = new Sello();
        s.numOrden = cursor.getString(cursor.getColumnIndex("ca_orden"));
        s.estado = cursor.getInt(cursor.getColumnIndex("estado"));
        s.posicion = cursor.getInt(cursor.getColumnIndex("posicion"));
        s.tipo = cursor.getInt(cursor.getColumnIndex("tipo"));
        s.color = cursor.getInt(cursor.getColumnIndex("color"));
        s.rutaImg = cursor.getString(cursor.getColumnIndex("ruta_img"));
        return s;
    }

    /**
     * The aparato column is not put, so an insert leaves it NULL and an update leaves its stored
     * value as it was.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("ca_orden", numOrden);
        values.put("estado", estado);
        values.put("posicion", posicion);
        values.put("tipo", tipo);
        values.put("color", color);
        values.put("ruta_img", rutaImg);
        return values;
    }

    public void setNumOrden(String numOrden) {
        this.numOrden = numOrden;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public int getPosicion() {
        return posicion;
    }

    public void setPosicion(int posicion) {
        this.posicion = posicion;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getRutaImg() {
        return rutaImg;
    }

    public void setRutaImg(String rutaImg) {
        this.rutaImg = rutaImg;
    }
}
