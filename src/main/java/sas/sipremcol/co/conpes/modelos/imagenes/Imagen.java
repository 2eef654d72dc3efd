/*
 * Holds the columns of one image row and writes them through its AppDbManager into the imagenes
 * table. insertarImagen adds a row and takes the current ruta as the key for later updates.
 * actualizarImagen rewrites the row matched by that key, and moves the key to the new ruta only
 * when some row changed. So setRuta can change the path and the next update still finds the old
 * row.
 */
package sas.sipremcol.co.conpes.modelos.imagenes;

import android.content.ContentValues;

import sas.sipremcol.co.conpes.database.AppDbManager;

/**
 * Imagen tomada en una orden (tabla imagenes). Se guarda con el AppDbManager que tiene.
 */
public class Imagen {

    private AppDbManager db;
    private String nombre;
    private String paso;
    private String ruta;
    private String rutaComprimida;
    private String estado;
    private String fechaGuardada;
    private String fechaBorrada;
    private String numOrden;
    // Ruta con la que esta guardada la fila; identifica la fila al actualizar
    private String rutaGuardada;

    public Imagen(AppDbManager db, String nombre, String paso, String ruta, String rutaComprimida, String estado,
                  String fechaGuardada, String fechaBorrada, String numOrden) {
        this.db = db;
        this.nombre = nombre;
        this.paso = paso;
        this.ruta = ruta;
        this.rutaComprimida = rutaComprimida;
        this.estado = estado;
        this.fechaGuardada = fechaGuardada;
        this.fechaBorrada = fechaBorrada;
        this.numOrden = numOrden;
        this.rutaGuardada = ruta;
    }

    public Imagen(AppDbManager db, int id, String nombre, String paso, String ruta, String rutaComprimida, String estado,
                  String fechaGuardada, String fechaBorrada, String numOrden) {
        // Delegates to the main constructor, so the saved key starts equal to ruta.
        this(db, nombre, paso, ruta, rutaComprimida, estado, fechaGuardada, fechaBorrada, numOrden);
    }

    /**
     * Shared by insert and update, so both always write all eight columns, including those still
     * null.
     */
    private ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("nombre", nombre);
        values.put("paso", paso);
        values.put("ruta", ruta);
        values.put("ruta_comprimida", rutaComprimida);
        values.put("estado", estado);
        values.put("fecha_guardada", fechaGuardada);
        values.put("fecha_borrada", fechaBorrada);
        values.put("num_orden", numOrden);
        return values;
    }

    public long insertarImagen() {
        // Reset before inserting so that later updates target the row just written, even after
        // earlier setRuta calls.
        rutaGuardada = ruta;
        return db.realizarInsert("imagenes", toContentValues());
    }

    public boolean actualizarImagen() {
        // Example: saved with ruta a, then setRuta(b); the update matches ruta = a and writes b,
        // then the key becomes b. If no row matched, the key stays a.
        boolean actualizada = db.realizarUpdate("imagenes", toContentValues(), "ruta = ?", new String[]{rutaGuardada}) > 0;
        if (actualizada) {
            rutaGuardada = ruta;
        }
        return actualizada;
    }

    public void setDb(AppDbManager db) {
        this.db = db;
    }

    public String getNombre() {
        return nombre;
    }

    public String getRuta() {
        return ruta;
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getOrden() {
        return numOrden;
    }
}
