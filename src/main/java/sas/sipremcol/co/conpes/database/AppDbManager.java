/*
 * Reads and writes the app's local SQLite database for field work orders, through a helper
 * obtained from AppDbOpenHelper.getInstance. Most methods open the database for reading or
 * writing, store that handle in the sqLiteDatabase field, run SQL or the
 * insert/update/delete/query helpers, turn cursor rows into model objects and close their cursors
 * before returning. Orders live in open_ordenes, with their progress kept as text codes in
 * ESTADO2, and images, act records (the principal* tables), tests, seals, alarms and petitions are
 * keyed by an order number. Several methods build comma- or '#'-separated strings from table rows.
 * Cleanup methods remove one order's rows from many tables by splitting 'table:where' pairs.
 */
package sas.sipremcol.co.conpes.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import sas.sipremcol.co.conpes.modelos.Material;
import sas.sipremcol.co.conpes.modelos.datos.DatosLogin;
import sas.sipremcol.co.conpes.modelos.datos.PeticionOrden;
import sas.sipremcol.co.conpes.modelos.datos.PosOrden;
import sas.sipremcol.co.conpes.modelos.datos.Principal3;
import sas.sipremcol.co.conpes.modelos.datos.PrincipalPruebasMec;
import sas.sipremcol.co.conpes.modelos.datos.Sello;
import sas.sipremcol.co.conpes.modelos.formularios.FormIrregularidades;
import sas.sipremcol.co.conpes.modelos.formularios.FormVerOrdenMovil;
import sas.sipremcol.co.conpes.modelos.imagenes.Imagen;
import sas.sipremcol.co.conpes.modelos.impresion.DatosImprimir;
import sas.sipremcol.co.conpes.modelos.impresion.ManoObra;
import sas.sipremcol.co.conpes.modelos.impresion.MaterialInstalado;
import sas.sipremcol.co.conpes.modelos.open.OpenCodigos;
import sas.sipremcol.co.conpes.modelos.open.OpenOrdenes;
import sas.sipremcol.co.conpes.modelos.open.OpenOsaccion;
import sas.sipremcol.co.conpes.modelos.open.OpenOsaccionFlujo;
import sas.sipremcol.co.conpes.modelos.open.OpenPasosFlujo;
import sas.sipremcol.co.conpes.modelos.open.OpenTipos;
import sas.sipremcol.co.conpes.modelos.openr.BaseModelo;
import sas.sipremcol.co.conpes.modelos.openr.OpenRPasos;
import sas.sipremcol.co.conpes.modelos.principales.Principal;
import sas.sipremcol.co.conpes.modelos.principales.Principal2;
import sas.sipremcol.co.conpes.modelos.principales.PrincipalPreguntas;
import sas.sipremcol.co.conpes.modelos.principales.PrincipalPreguntasSeguridad;
import sas.sipremcol.co.conpes.modelos.principales.PrincipalPruebasBaja;
import sas.sipremcol.co.conpes.modelos.principales.PrincipalRespuestasSeguridad;
import sas.sipremcol.co.conpes.modelos.recyclerview.Alarma;
import sas.sipremcol.co.conpes.modelos.recyclerview.Aporte;
import sas.sipremcol.co.conpes.modelos.recyclerview.Irregularidad;
import sas.sipremcol.co.conpes.modelos.recyclerview.ItemAparato;
import sas.sipremcol.co.conpes.modelos.recyclerview.ItemImagen;
import sas.sipremcol.co.conpes.modelos.recyclerview.ItemMensaje;
import sas.sipremcol.co.conpes.modelos.recyclerview.Medidor;
import sas.sipremcol.co.conpes.modelos.recyclerview.PruebasRST;
import sas.sipremcol.co.conpes.modelos.recyclerview.TipoIrregularidad;
import sas.sipremcol.co.conpes.models.android.Articulos;
import sas.sipremcol.co.conpes.models.android.Familias;
import sas.sipremcol.co.conpes.models.conpes.ConpesConapanu;
import sas.sipremcol.co.conpes.models.conpes.ConpesDatoMaterial;
import sas.sipremcol.co.conpes.models.conpes.ConpesManoObra;
import sas.sipremcol.co.conpes.models.conpes.ConpesNuevoapa;
import sas.sipremcol.co.conpes.models.conpes.ConpesPrinEst;
import sas.sipremcol.co.conpes.models.conpes.ConpesPrincipal;
import sas.sipremcol.co.conpes.models.conpes.ConpesPrincipalManoObra;
import sas.sipremcol.co.conpes.models.conpes.ConpesPrincipalNuevoMedidor;
import sas.sipremcol.co.conpes.models.principal.PrincipalControl;
import sas.sipremcol.co.conpes.respuestasjson.MensajeTecnico;
import sas.sipremcol.co.conpes.utilidades.ManagerLogin;

/**
 * Nearly every method overwrites sqLiteDatabase with a fresh handle, so the field holds only the
 * handle from the latest call and carries no state between calls.
 */
public class AppDbManager implements Serializable {

    /**
     * Reassigned by most methods from abrirEnModoEscritura or abrirEnModoLectura. closeBaseDeDatos
     * closes whichever handle was stored last.
     */
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Set once in the constructor. Both open modes go through it, so every method here works on
     * the database that this helper manages.
     */
    private AppDbOpenHelper appDbOpenHelper;

    /**
     * Kept for the lazily built table helpers and for the new AppDbManager that each Imagen
     * receives from the image queries.
     */
    private Context context;

    /**
     * Per-table helpers built on demand. Each stays null until its accessor is first called, and
     * that same instance is then reused for the life of this manager.
     */
    private PrincipalControl principalControl;
    private ConpesNuevoapa conpesNuevoapa;
    private ConpesConapanu conpesConapanu;
    private ConpesDatoMaterial conpesDatoMaterial;
    private ConpesManoObra conpesManoObra;
    private Articulos articulos;
    private Familias familias;
    private ConpesPrincipal conpesPrincipal;
    private ConpesPrincipalNuevoMedidor conpesPrincipalNuevoMedidor;
    private ConpesPrincipalManoObra conpesPrincipalManoObra;
    private ConpesPrinEst conpesPrinEst;

    /**
     * Builds the helper with the stored context on the first call and returns that same instance
     * on every later call. The other accessors below follow the same pattern for their own types.
     */
    public Articulos articulos() {
        if (articulos == null) {
            articulos = new Articulos(context);
        }
        return articulos;
    }

    public ConpesConapanu conpesConapanu() {
        if (conpesConapanu == null) {
            conpesConapanu = new ConpesConapanu(context);
        }
        return conpesConapanu;
    }

    public ConpesDatoMaterial conpesDatoMaterial() {
        if (conpesDatoMaterial == null) {
            conpesDatoMaterial = new ConpesDatoMaterial(context);
        }
        return conpesDatoMaterial;
    }

    public ConpesManoObra conpesManoObra() {
        if (conpesManoObra == null) {
            conpesManoObra = new ConpesManoObra(context);
        }
        return conpesManoObra;
    }

    public ConpesNuevoapa conpesNuevoapa() {
        if (conpesNuevoapa == null) {
            conpesNuevoapa = new ConpesNuevoapa(context);
        }
        return conpesNuevoapa;
    }

    public ConpesPrincipalManoObra conpesPrincipalManoObra() {
        if (conpesPrincipalManoObra == null) {
            conpesPrincipalManoObra = new ConpesPrincipalManoObra(context);
        }
        return conpesPrincipalManoObra;
    }

    public ConpesPrincipalNuevoMedidor conpesPrincipalNuevoMedidor() {
        if (conpesPrincipalNuevoMedidor == null) {
            conpesPrincipalNuevoMedidor = new ConpesPrincipalNuevoMedidor(context);
        }
        return conpesPrincipalNuevoMedidor;
    }

    public ConpesPrincipal conpesPrincipal() {
        if (conpesPrincipal == null) {
            conpesPrincipal = new ConpesPrincipal(context);
        }
        return conpesPrincipal;
    }

    public ConpesPrinEst conpesPrinEst() {
        if (conpesPrinEst == null) {
            conpesPrinEst = new ConpesPrinEst(context);
        }
        return conpesPrinEst;
    }

    public Familias familias() {
        if (familias == null) {
            familias = new Familias(context);
        }
        return familias;
    }

    public PrincipalControl principalControl() {
        if (principalControl == null) {
            principalControl = new PrincipalControl(context);
        }
        return principalControl;
    }

    /**
     * Only fetches the open helper and keeps the context. No database is opened until a query
     * method runs.
     */
    public AppDbManager(Context context) {
        appDbOpenHelper = AppDbOpenHelper.getInstance(context);
        this.context = context;
    }

    /**
     * synchronized locks this manager only, so separate AppDbManager objects, such as the ones
     * made for each Imagen, are not serialized against one another.
     */
    public synchronized SQLiteDatabase abrirEnModoEscritura() {
        return appDbOpenHelper.getWritableDatabase();
    }

    /**
     * getReadableDatabase normally returns the same object as getWritableDatabase. It falls back
     * to a read-only handle only when the database cannot be opened for writing.
     */
    private synchronized SQLiteDatabase abrirEnModoLectura() {
        return appDbOpenHelper.getReadableDatabase();
    }

    /**
     * Closes the handle last stored in sqLiteDatabase. If no method has opened one yet, the field
     * is null and this throws NullPointerException.
     */
    private synchronized void closeBaseDeDatos() {
        sqLiteDatabase.close();
    }



    /**
     * The model supplies both its table name and its column values, so this one method serves
     * every BaseModelo subclass. insert returns -1 on failure, and that result is discarded here.
     */
    public void insertarModelo(BaseModelo baseModelo) {
        sqLiteDatabase = abrirEnModoEscritura();
        sqLiteDatabase.insert(
                baseModelo.getNombreTabla(),
                null,
                baseModelo.toContentValues());
    }

    public DatosLogin getDatosLogin() {
        sqLiteDatabase = abrirEnModoLectura();
        // The row with the highest contador among rows whose accion is 'login' counts as the
        // current session, so a newer login row replaces older ones without deleting them.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM login WHERE accion=? ORDER BY contador DESC LIMIT 1", new String[]{"login"});
        DatosLogin datosLogin = null;
        // Stays null when no login row exists, and callers must handle that case before reading
        // the user or company.
        if (cursor.moveToFirst())
            datosLogin = new DatosLogin(cursor.getInt(cursor.getColumnIndex("usuario")),
                    cursor.getString(cursor.getColumnIndex("empresa")));

        cursor.close();
        return datosLogin;
    }

    /**
     * Returns 3 when the order is missing, 2 when it exists with ESTADO2 '6', and 1 when it exists
     * in any other state. With duplicate NUM_OS rows, only the first row returned is examined.
     */
    public int tengoEsaOrden(String orden) {
        sqLiteDatabase = abrirEnModoLectura();
        //Ver si existe la orden o no y verificar si esta en estado 6;
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT NUM_OS, ESTADO2 FROM open_ordenes WHERE NUM_OS=? ", new String[]{orden});
        // Starts at 1 so that a found order whose state is not '6' keeps this value.
        int respuesta = 1;
        // moveToNext on a fresh cursor moves to the first row, so it acts like moveToFirst here,
        // and the getCount check is true whenever that move succeeds.
        if ((cursor.moveToNext()) && (cursor.getCount() > 0)) {
            if (cursor.getString(cursor.getColumnIndex("ESTADO2")).equals("6"))
                respuesta = 2;
        } else {
            respuesta = 3;
        }
        cursor.close();
        return respuesta;
    }

    /**
     * Returns every appliance in principal_censo, each with the quantity recorded for this order
     * in principal_censo_datos, ordered by appliance code.
     */
    public ArrayList<ItemAparato> getAparatosCenso(String idOrden) {
        sqLiteDatabase = abrirEnModoLectura();
        // The order filter sits inside the subquery rather than in an outer WHERE, so the LEFT
        // JOIN keeps appliances with no row for this order, and their cantidad column comes back
        // NULL.
        String query = "SELECT " +
                "pc.*, " +
                "pcd.cantidad " +
                "FROM principal_censo pc " +
                "LEFT JOIN ( " +
                " SELECT * " +
                " FROM principal_censo_datos pcd " +
                " WHERE ca_orden  = ? " +
                " ) AS pcd " +
                " ON pc.codigo = pcd.cod_equipo " +
                " ORDER BY pc.codigo ASC";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{idOrden});
        ArrayList<ItemAparato> listaAparatos = new ArrayList<>();
        // Each row becomes an ItemAparato of code, name, watts per unit and quantity, in the same
        // order as the query.
        if (cursor.moveToFirst()) {
            do {
                listaAparatos.add(new ItemAparato(
                        cursor.getInt(cursor.getColumnIndex("codigo")),
                        cursor.getString(cursor.getColumnIndex("equipo")),
                        cursor.getInt(cursor.getColumnIndex("watunidad")),
                        cursor.getInt(cursor.getColumnIndex("cantidad"))
                ));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listaAparatos;
    }

    /**
     * Returns a fixed 73-item appliance catalogue built in memory, each with quantity 0. The
     * codes, names and wattages match the rows that llenarTablaCenso inserts into censo.
     */
    @Deprecated
    public ArrayList<ItemAparato> getAparatosCensoDeprecado() {
        ArrayList<ItemAparato> listaAparatos = new ArrayList<>();
        // Arguments are code, name, watts per unit and current quantity. Code 1 has 167 W, so, for
        // instance, a quantity of 2 would account for 334 W.
        listaAparatos.add(new ItemAparato(1, "ABANICO DE TECHO", 167, 0));
        listaAparatos.add(new ItemAparato(2, "ABANICO DE MESA", 57, 0));
        listaAparatos.add(new ItemAparato(3, "AIRE ACOND 3/4 HP", 710, 0));
        listaAparatos.add(new ItemAparato(4, "AIRE ACOND 1 HP", 1700, 0));
        listaAparatos.add(new ItemAparato(5, "AIRE ACOND 1.5 HP", 2251, 0));
        listaAparatos.add(new ItemAparato(6, "AIRE ACOND 2 HP", 2654, 0));
        listaAparatos.add(new ItemAparato(7, "ASADOR", 1500, 0));
        listaAparatos.add(new ItemAparato(8, "ASPIRADORA ", 435, 0));
        listaAparatos.add(new ItemAparato(9, "BATIDORA", 151, 0));
        listaAparatos.add(new ItemAparato(10, "BRILLADORA", 150, 0));
        listaAparatos.add(new ItemAparato(11, "BOTELLERO GDE 19 PIES", 493, 0));
        listaAparatos.add(new ItemAparato(12, "BOTELLERO MED 10 PIES", 464, 0));
        listaAparatos.add(new ItemAparato(13, "BOTELLERO PQÑ 7 PIES", 303, 0));
        listaAparatos.add(new ItemAparato(14, "CAFETERA", 625, 0));
        listaAparatos.add(new ItemAparato(15, "CALENTADOR", 1755, 0));
        listaAparatos.add(new ItemAparato(16, "COMPUTADOR", 100, 0));
        listaAparatos.add(new ItemAparato(17, "CONGELADOR GRANDE", 417, 0));
        listaAparatos.add(new ItemAparato(18, "CONGELADOR PQÑ", 250, 0));
        listaAparatos.add(new ItemAparato(19, "EQUIPO DE SONIDO", 60, 0));
        listaAparatos.add(new ItemAparato(20, "ESTUFA 1 HORNILLA", 1085, 0));
        listaAparatos.add(new ItemAparato(21, "ESTUFA 2 HORNILLA", 2170, 0));
        listaAparatos.add(new ItemAparato(22, "ESTUFA 3 HORNILLA", 3255, 0));
        listaAparatos.add(new ItemAparato(23, "ESTUFA 4 HORNILLA", 4340, 0));
        listaAparatos.add(new ItemAparato(24, "ENFRIADOR 2 CUERPOS (COOLER BANK)", 987, 0));
        listaAparatos.add(new ItemAparato(25, "ENFRIADOR 3 CUERPOS (COOLER BANK)", 2831, 0));
        listaAparatos.add(new ItemAparato(26, "FOCO (BONBILLO) 60W", 60, 0));
        listaAparatos.add(new ItemAparato(27, "FOCO (BONBILLO) 100W", 100, 0));
        listaAparatos.add(new ItemAparato(28, "FOTOCOPIADORA PEQUEÑA", 700, 0));
        listaAparatos.add(new ItemAparato(29, "FOTOCOPIADORA GRANDE", 1102, 0));
        listaAparatos.add(new ItemAparato(30, "GRABADORA", 22, 0));
        listaAparatos.add(new ItemAparato(31, "HORNO ELECTRICO", 2400, 0));
        listaAparatos.add(new ItemAparato(32, "HORNO MICROONDAS", 770, 0));
        listaAparatos.add(new ItemAparato(33, "LAMPARA FLUORES 20 W", 20, 0));
        listaAparatos.add(new ItemAparato(34, "LAMPARA FLUORES 40 W", 40, 0));
        listaAparatos.add(new ItemAparato(35, "LAMPARA FLUORES 96 W", 75, 0));
        listaAparatos.add(new ItemAparato(36, "LAVADORA DE ROPA PQÑ", 330, 0));
        listaAparatos.add(new ItemAparato(37, "LAVADORA DE ROPA GDE", 450, 0));
        listaAparatos.add(new ItemAparato(38, "LAVADOR PLATOS AUT.", 450, 0));
        listaAparatos.add(new ItemAparato(39, "LICUADORA", 100, 0));
        listaAparatos.add(new ItemAparato(40, "MAQUINA DE COSER", 110, 0));
        listaAparatos.add(new ItemAparato(41, "ELECTROBOMBA 1 HP", 746, 0));
        listaAparatos.add(new ItemAparato(42, "ELECTROBOMBA 1.5 HP", 1200, 0));
        listaAparatos.add(new ItemAparato(43, "ELECTROBOMBA 2 HP", 1500, 0));
        listaAparatos.add(new ItemAparato(44, "NEVERA MOSTRADOR DOBLE", 776, 0));
        listaAparatos.add(new ItemAparato(45, "NEVERA MOSTRADOR SENCILLA", 426, 0));
        listaAparatos.add(new ItemAparato(46, "NEVERA GRANDE", 227, 0));
        listaAparatos.add(new ItemAparato(47, "NEVERA MEDIANA", 189, 0));
        listaAparatos.add(new ItemAparato(48, "NEVERA PEQUEÑA", 140, 0));
        listaAparatos.add(new ItemAparato(49, "PLANCHA", 1100, 0));
        listaAparatos.add(new ItemAparato(50, "RADIO", 22, 0));
        listaAparatos.add(new ItemAparato(51, "REPRODUCTOR DE DVD", 25, 0));
        listaAparatos.add(new ItemAparato(52, "REGISTRADORA", 40, 0));
        listaAparatos.add(new ItemAparato(53, "SECADOR DE PELO", 516, 0));
        listaAparatos.add(new ItemAparato(54, "SECADOR DE ROPA", 1500, 0));
        listaAparatos.add(new ItemAparato(55, "SOLDADOR", 2000, 0));
        listaAparatos.add(new ItemAparato(56, "TALADRO", 150, 0));
        listaAparatos.add(new ItemAparato(57, "TOSTADORA DE PAN", 750, 0));
        listaAparatos.add(new ItemAparato(58, "TRITURADORA", 550, 0));
        listaAparatos.add(new ItemAparato(59, "TELEVISOR GRANDE", 100, 0));
        listaAparatos.add(new ItemAparato(60, "TELEVISOR PEQUEÑO", 55, 0));
        listaAparatos.add(new ItemAparato(61, "TELEVISOR LCD 19pg", 100, 0));
        listaAparatos.add(new ItemAparato(62, "TELEVISOR LCD 26pg", 124, 0));
        listaAparatos.add(new ItemAparato(63, "TELEVISOR LCD 32pg", 155, 0));
        listaAparatos.add(new ItemAparato(64, "TELEVISOR PLASMA 32pg", 190, 0));
        listaAparatos.add(new ItemAparato(65, "TELEVISOR PLASMA 42pg", 330, 0));
        listaAparatos.add(new ItemAparato(66, "VENTILADOR PATTON PQÑ", 160, 0));
        listaAparatos.add(new ItemAparato(67, "VENTILADOR PATTON GND", 240, 0));
        listaAparatos.add(new ItemAparato(68, "VITRINA CALENADORA", 100, 0));
        listaAparatos.add(new ItemAparato(69, "VITRINA ENFRIADORA ", 278, 0));
        listaAparatos.add(new ItemAparato(70, "VIDEO", 60, 0));
        listaAparatos.add(new ItemAparato(71, "WAFLERA", 1100, 0));
        listaAparatos.add(new ItemAparato(72, "ESPRIMIDOR", 125, 0));
        listaAparatos.add(new ItemAparato(73, "IMPRESORA RESIDENCIAL", 180, 0));
        return listaAparatos;
    }

    /**
     * Counts images that are still pending, meaning estado 'no_enviada' or 'ruta_nula'. If the
     * query throws SQLiteCantOpenDatabaseException, the error is sent to Crashlytics and 0 is
     * returned.
     */
    public int getNumImgNoEnviadas() {
        sqLiteDatabase = abrirEnModoLectura();
        String query = "SELECT COUNT(*) as total FROM imagenes WHERE estado = ? OR estado = ?";
        Cursor cursor = null;
        int resultado = 0;
        try {
            cursor = sqLiteDatabase.rawQuery(query, new String[]{"no_enviada", "ruta_nula"});
            if (cursor.moveToFirst()) {
                do {
                    // COUNT(*) always yields exactly one row, so this loop runs once and reads the
                    // total from column 0.
                    resultado = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            // Only a failure to open the database is caught. Other SQLite errors propagate to the
            // caller, and finally still closes the cursor.
            Crashlytics.logException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return resultado;
    }

    /**
     * Builds Imagen objects for pending images tied to orders in state 3, one per distinct file
     * path, ordered by id.
     */
    public ArrayList<Imagen> getImagenesParaEnviar() {
        sqLiteDatabase = abrirEnModoLectura();
        // GROUP BY ruta collapses rows that share a file path into a single result, so the same
        // file is not listed twice even if several rows point to it.
        String query = "SELECT * FROM imagenes WHERE " +
                "estado = ? OR estado = ? " +
                "AND (num_orden IN (SELECT num_orden FROM conpes_prinest WHERE estado = 3) " +
                "OR num_orden IN (SELECT orden FROM ordenes WHERE estado = 3)) GROUP BY ruta ORDER BY id";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{"no_enviada", "ruta_nula"});
        ArrayList<Imagen> imagenes = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                // Each Imagen gets its own new AppDbManager over the same context rather than this
                // instance. This constructor form takes no id.
                Imagen imagen = new Imagen(new AppDbManager(context),
                        cursor.getString(cursor.getColumnIndex("nombre")),
                        cursor.getString(cursor.getColumnIndex("paso")),
                        cursor.getString(cursor.getColumnIndex("ruta")),
                        cursor.getString(cursor.getColumnIndex("ruta_comprimida")),
                        cursor.getString(cursor.getColumnIndex("estado")),
                        cursor.getString(cursor.getColumnIndex("fecha_guardada")),
                        cursor.getString(cursor.getColumnIndex("fecha_borrada")),
                        cursor.getString(cursor.getColumnIndex("num_orden"))
                );
                // The stored estado is replaced by a check of the file on disk: an existing file
                // is reported as 'no_enviada' and a missing one as 'ruta_nula'.
                imagen.setEstado(new File(imagen.getRuta()).exists() ? "no_enviada" : "ruta_nula");
                imagenes.add(imagen);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return imagenes;
    }

    /**
     * A general filter over imagenes. where and whereArgs go straight to SQLiteDatabase.query, and
     * passing null for both returns every row.
     */
    public ArrayList<Imagen> getImagenes(String where, String[] whereArgs) {
        sqLiteDatabase = abrirEnModoLectura();
        // Passing null as the column list selects all columns, which the mapping below needs,
        // including id.
        Cursor cursor = sqLiteDatabase.query("imagenes", null, where, whereArgs, null, null, null);
        ArrayList<Imagen> imagenes = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Imagen imagen = new Imagen(new AppDbManager(context),
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("nombre")),
                        cursor.getString(cursor.getColumnIndex("paso")),
                        cursor.getString(cursor.getColumnIndex("ruta")),
                        cursor.getString(cursor.getColumnIndex("ruta_comprimida")),
                        cursor.getString(cursor.getColumnIndex("estado")),
                        cursor.getString(cursor.getColumnIndex("fecha_guardada")),
                        cursor.getString(cursor.getColumnIndex("fecha_borrada")),
                        cursor.getString(cursor.getColumnIndex("num_orden")));

                // An image marked 'borrada' keeps that state even when its file is gone. Any other
                // image keeps its stored state only while the file at ruta exists, and is
                // otherwise reported as 'ruta_nula'.
                if (!imagen.getEstado().equals("borrada")) {
                    imagen.setEstado(new File(imagen.getRuta()).exists() ? imagen.getEstado() : "ruta_nula");
                }

                imagenes.add(imagen);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return imagenes;
    }

    /***
     * Prototipos para imagenes
     ***/

    public void borrarRegistrosImgBorradas() {
        // Removes only the rows already marked 'borrada'. execSQL with bind arguments is enough,
        // because a DELETE returns no rows to read.
        sqLiteDatabase = abrirEnModoEscritura();
        String query = "DELETE FROM imagenes WHERE estado = ?";
        sqLiteDatabase.execSQL(query, new String[]{"borrada"});
    }

    /**
     * Looks up the safety-questionnaire row for the trimmed user on today's date. Returns -1 when
     * none exists, otherwise the stored estado.
     */
    public int getEstadoCuestionarioInicial(String usuario) {
        sqLiteDatabase = abrirEnModoLectura();
        String query = "SELECT estado FROM principal_respuestas_seguridad WHERE usuario=? AND fecha=? LIMIT 1";
        // The date comes from the device clock in yyyy-MM-dd, so a row saved on the previous day
        // does not match and the method returns -1.
        String hoy = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{usuario.trim(), hoy});
        int estado;
        // The column index depends only on the result's columns, not on a current row, so it can
        // be read before moving the cursor.
        int columnaEstado = cursor.getColumnIndex("estado");
        if (cursor.moveToFirst()) {
            estado = cursor.getInt(columnaEstado);
        } else {
            cursor.close();
            return -1;
        }
        cursor.close();
        return estado;
    }

    /**
     * Inserts the act header row in principal from the order form. The current date is stamped as
     * codification, execution and legalization date, and the current time as legalization time.
     */
    public void crearActa(FormVerOrdenMovil f, Context context, Location location) {
        sqLiteDatabase = abrirEnModoEscritura();
        String hoy = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String hora_fin = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        // verLineaAcc returns null when tipo_os has no row for this order type, and ContentValues
        // then writes NULL into ca_lineaac.
        String lineaAcc = verLineaAcc(f.getTipoOs());

        // The text 'NA' is stored in both coordinates when no location is passed in.
        String latitude = "NA";
        String longitude = "NA";

        if (location != null) {
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";

            // A coordinate longer than 10 characters is cut to its first 9, and one of exactly 10
            // is kept whole. For example, '10.9876543219' (13 characters) becomes '10.987654'.
            if (latitude.length() > 10)
                latitude = latitude.substring(0, 9);

            if (longitude.length() > 10)
                longitude = longitude.substring(0, 9);
        }

        ContentValues valores = new ContentValues();
        valores.put("ca_acta", f.getActa());
        valores.put("ca_nic", f.getNic());
        valores.put("ca_orden", f.getNorden());
        valores.put("ca_cod_tec", f.getCliente());
        valores.put("ca_lineaac", lineaAcc);
        // The recording user comes from ManagerLogin through the context passed as an argument,
        // not the context this manager stores.
        valores.put("ca_usugraba", ManagerLogin.getUsuarioLogueado(context));
        valores.put("ca_f_codifica", hoy);
        valores.put("ca_f_ejecucion", hoy);
        valores.put("ca_f_legalizacion", hoy);
        valores.put("ca_hora_legaliza", hora_fin);
        // Plate, meter type and observation start as empty strings, and censo and lectura start at
        // 0.
        valores.put("ca_placa", "");
        valores.put("ca_tipoacc", f.getTipoOs());
        valores.put("ca_observacion", "");
        valores.put("censo", 0);
        valores.put("lectura", 0);
        valores.put("med_num", f.getMedidor());
        valores.put("med_tipo", "");
        valores.put("med_marca", f.getCO_MARCA());
        valores.put("latitud", latitude);
        valores.put("longitud", longitude);
        sqLiteDatabase.insert("principal", null, valores);
    }

    /**
     * Passing null as the where clause deletes every question in the table.
     */
    public void borrarPreguntasCuestionario() {
        sqLiteDatabase = abrirEnModoEscritura();
        sqLiteDatabase.delete("principal_preguntas_seguridad", null, null);
    }

    /**
     * Deletes the stored answers of every user and every date, not only today's.
     */
    public void borrarRespuestasAnterioresCuestionario() {
        sqLiteDatabase = abrirEnModoEscritura();
        sqLiteDatabase.delete("principal_respuestas_seguridad", null, null);
    }

    //open_codigos
    public String getDescripcionOpenCodigos(String cod) {
        // Returns the description of the first row with this code. It returns an empty string when
        // the code is unknown or its DESC_COD is NULL.
        sqLiteDatabase = abrirEnModoLectura();
        String descom;
        String query = "SELECT DESC_COD FROM open_codigos WHERE COD=?";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{cod});
        if (cursor.moveToFirst()) {
            descom = cursor.getString(cursor.getColumnIndex("DESC_COD"));
            if (descom != null) {
                cursor.close();
                return descom;
            }
        }
        cursor.close();
        return "";
    }

    /**
     * Works like getDescripcionOpenCodigos against open_tipos: the first matching description, or
     * an empty string when the type is missing or its description is NULL.
     */
    public String getDescripcionOpenTipos(String tipo) {
        sqLiteDatabase = abrirEnModoLectura();
        String descom;
        String query = "SELECT DESC_TIPO FROM open_tipos WHERE TIPO=?";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{tipo});
        if (cursor.moveToFirst()) {
            descom = cursor.getString(cursor.getColumnIndex("DESC_TIPO"));
            if (descom != null) {
                cursor.close();
                return descom;
            }
        }
        cursor.close();
        return "";
    }

    /**
     * Returns the safety questions in ascending id order.
     */
    public ArrayList<PrincipalPreguntasSeguridad> getPreguntasSeguridad() {
        sqLiteDatabase = abrirEnModoLectura();
        ArrayList<PrincipalPreguntasSeguridad> prs = new ArrayList<>();
        String query = "SELECT * FROM principal_preguntas_seguridad ORDER BY id ASC";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                PrincipalPreguntasSeguridad pregunta = new PrincipalPreguntasSeguridad();
                pregunta.setId(cursor.getInt(cursor.getColumnIndex("id")));
                pregunta.setPregunta(cursor.getString(cursor.getColumnIndex("pregunta")));
                // Here opcion is read as an int, whereas listarPreguntasSeguridad reads opcion
                // from principal_preguntas as text.
                pregunta.setOpcion(cursor.getInt(cursor.getColumnIndex("opcion")));
                prs.add(pregunta);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return prs;
    }

    /**
     * Returns an open cursor on today's questionnaire row for the user, and the caller owns it and
     * must close it. Unlike getEstadoCuestionarioInicial, usuario is not trimmed, so extra spaces
     * can make this miss a row the other method finds.
     */
    public Cursor getRespuestasCuestionarioInicial(String usuario) {
        sqLiteDatabase = abrirEnModoLectura();
        String query = "SELECT * FROM principal_respuestas_seguridad WHERE usuario=? AND fecha=? LIMIT 1";
        String hoy = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{usuario, hoy});
        // Moving the cursor here means the caller can read columns straight away. When no row
        // exists, moveToFirst returns false and any read on the cursor fails.
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Updates the row keyed by the model's own usuario and fecha. If no row matches, update
     * changes nothing and no row is created.
     */
    public void actualizarRespuestasSeguridad(PrincipalRespuestasSeguridad prs) {
        sqLiteDatabase = abrirEnModoEscritura();
        sqLiteDatabase.update(
                prs.getNombreTabla(),
                prs.toContentValuesToUpdate(),
                "usuario=? AND fecha=?",
                new String[]{prs.getUsuario(), prs.getFecha()});
    }


    public int getNumeroDeOrdenes(String empresa) {
        sqLiteDatabase = abrirEnModoLectura();
        String query = "SELECT COUNT(*) FROM open_ordenes";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        // COUNT(*) always returns a single row, so moveToFirst needs no check before reading
        // column 0.
        cursor.moveToFirst();
        int i = cursor.getInt(0);
        cursor.close();
        return i;
    }


    /**
     * Collects the orders in ESTADO2 '3' and leaves out any order that still has images pending
     * ('no_enviada' or 'ruta_nula'). An order is returned only after all its images have left
     * those states.
     */
    public ArrayList<OpenOrdenes> getOrdenesListasParaEnviar() {
        sqLiteDatabase = abrirEnModoLectura();
        String query = "SELECT NUM_OS, NUM_LOTE, NIC FROM open_ordenes WHERE ESTADO2= ?";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{"3"});
        ArrayList<OpenOrdenes> lista = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                String num_os = cursor.getString(cursor.getColumnIndex("NUM_OS"));
                String num_lote = cursor.getString(cursor.getColumnIndex("NUM_LOTE"));
                String nic = cursor.getString(cursor.getColumnIndex("NIC"));
                boolean saltar = false;
                //Verificar que todas las imagenes de esta orden ya fueron enviadas, si no saltar esta orden:
                String queryImgPendiente = "SELECT COUNT(*) FROM imagenes WHERE num_orden = ? AND (estado = ? OR estado = ?)";
                // The image count runs on the same handle while the outer cursor is still open,
                // once for each candidate order.
                Cursor cursorImgPendiente = sqLiteDatabase.rawQuery(queryImgPendiente, new String[]{num_os, "no_enviada", "ruta_nula"});
                if (cursorImgPendiente.moveToFirst()) {
                    if (cursorImgPendiente.getInt(0) > 0)
                        saltar = true;
                }
                // continue inside a do-while jumps to the while condition, so the outer cursor
                // still moves to the next order. The image cursor is closed on both paths.
                if (saltar) {
                    cursorImgPendiente.close();
                    continue;
                }
                cursorImgPendiente.close();
                OpenOrdenes openOrdenes = new OpenOrdenes();
                openOrdenes.setNUM_OS(num_os);
                openOrdenes.setNUM_LOTE(num_lote);
                openOrdenes.setNIC(nic);
                lista.add(openOrdenes);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    /**
     * Reads in two levels: each conpes_prinest row with estado 3 gives an order number, and that
     * order's conpes_principal rows become ConpesPrincipal objects unless the order still has
     * images pending.
     */
    public ArrayList<ConpesPrincipal> getOrdenesConpesListasParaEnviar() {
        sqLiteDatabase = abrirEnModoLectura();
        Cursor cursorConpes = sqLiteDatabase.rawQuery(
                "SELECT * FROM conpes_prinest WHERE estado = ?",
                new String[]{String.valueOf(3)});
        ArrayList<ConpesPrincipal> lista = new ArrayList<>();
        // moveToNext on a fresh cursor moves to the first row, so this while loop visits every
        // conpes_prinest row.
        while (cursorConpes.moveToNext()) {
            String numeroOrden = cursorConpes.getString(cursorConpes.getColumnIndex("num_orden"));
            Cursor cursor = sqLiteDatabase.rawQuery(
                    "SELECT * FROM conpes_principal WHERE num_orden = ?",
                    new String[]{numeroOrden});
            // requireNonNull throws only if rawQuery returns null, and otherwise passes the cursor
            // through unchanged.
            if (Objects.requireNonNull(cursor).moveToFirst()) {
                do {
                    String num_os = cursor.getString(cursor.getColumnIndex("num_orden"));
                    //Verificar que todas las imagenes de esta orden ya fueron enviadas, si no saltar esta orden:
                    String queryImgPendiente = "SELECT COUNT(*) FROM imagenes WHERE num_orden = ? AND (estado = ? OR estado = ?)";
                    Cursor cursorImgPendiente = sqLiteDatabase.rawQuery(queryImgPendiente,
                            new String[]{
                                    num_os,
                                    "no_enviada",
                                    "ruta_nula"
                            });
                    boolean saltar = false;
                    if (cursorImgPendiente.moveToFirst()) {
                        if (cursorImgPendiente.getInt(0) > 0) {
                            saltar = true;
                        }
                    }
                    // As in getOrdenesListasParaEnviar, continue still runs cursor.moveToNext(),
                    // so a skipped row does not stop the loop over the order's conpes_principal
                    // rows.
                    if (saltar) {
                        cursorImgPendiente.close();
                        continue;
                    }
                    cursorImgPendiente.close();
                    ConpesPrincipal conpesPrincipal = new ConpesPrincipal();
                    conpesPrincipal.setNumOrden(
                            cursor.getString(cursor.getColumnIndex("num_orden")));
                    conpesPrincipal.setActa(cursor.getString(cursor.getColumnIndex("acta")));
                    conpesPrincipal.setCt(cursor.getString(cursor.getColumnIndex("ct")));
                    conpesPrincipal.setMt(cursor.getString(cursor.getColumnIndex("mt")));
                    conpesPrincipal.setUsuario(cursor.getString(cursor.getColumnIndex("usuario")));
                    conpesPrincipal.setFechaInicio(cursor.getString(cursor.getColumnIndex("fecha_inicio")));
                    conpesPrincipal.setFechaFin(cursor.getString(cursor.getColumnIndex("fecha_fin")));
                    conpesPrincipal.setDepartamento(cursor.getString(cursor.getColumnIndex("departamento")));
                    conpesPrincipal.setCiudad(cursor.getString(cursor.getColumnIndex("ciudad")));
                    conpesPrincipal.setBarrio(cursor.getString(cursor.getColumnIndex("barrio")));
                    conpesPrincipal.setDireccionReferencia(
                            cursor.getString(cursor.getColumnIndex("direccion_referencia")));
                    conpesPrincipal.setLatitud(cursor.getString(cursor.getColumnIndex("latitud")));
                    conpesPrincipal.setLongitud(cursor.getString(cursor.getColumnIndex("longitud")));
                    lista.add(conpesPrincipal);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        cursorConpes.close();
        return lista;
    }

    /**
     * Lists the user's orders in states below 7, joined to their address rows by NIC and lot. They
     * are sorted by department, town, locality, street type, street, duplicator and door number,
     * and each carries its pending-image count.
     */
    public ArrayList<OpenOrdenes> getOrdenesMovil(String usuario) {
        ArrayList<OpenOrdenes> lista = new ArrayList<>();
        sqLiteDatabase = abrirEnModoLectura();
        String sql = ("SELECT DISTINCT open_ordenes.NUM_LOTE," +
                "open_ordenes.F_GEN," +
                "open_ordenes.NUM_OS," +
                "open_ordenes.NIC," +
                "open_ordenes.TIP_OS," +
                "open_ordenes.USUARIO," +
                "open_ordenes.ESTADO2, " +
                "open_datosum.DEPARTAMENTO," +
                "open_datosum.MUNICIPIO," +
                "open_datosum.LOCALIDAD," +
                "open_datosum.TIP_VIA, " +
                "open_datosum.CALLE ," +
                "open_datosum.DUPLICADOR, " +
                "open_datosum.NUM_PUERTA " +
                "FROM open_ordenes," +
                "open_datosum " +
                "WHERE  open_ordenes.USUARIO=? AND ESTADO2<7 " +
                "AND open_ordenes.NIC=open_datosum.NIC " +
                "AND open_ordenes.NUM_LOTE = open_datosum.NUM_LOTE " +
                "ORDER BY open_datosum.DEPARTAMENTO,open_datosum.MUNICIPIO ASC," +
                "open_datosum.LOCALIDAD ASC," +
                "open_datosum.TIP_VIA ASC, " +
                "open_datosum.CALLE ASC," +
                "open_datosum.DUPLICADOR ASC, " +
                "open_datosum.NUM_PUERTA ASC");
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(usuario)});
        if (cursor.moveToFirst()) {
            do {
                OpenOrdenes openOrdenes = new OpenOrdenes();
                // Columns are read by position, so the select list order is part of the contract:
                // positions 0 to 6 come from open_ordenes and 7 to 13 from open_datosum.
                openOrdenes.setNUM_LOTE(cursor.getString(0));
                openOrdenes.setF_GEN(cursor.getString(1));
                openOrdenes.setNUM_OS(cursor.getString(2));
                openOrdenes.setNIC(cursor.getString(3));
                openOrdenes.setTIP_OS(cursor.getString(4));
                openOrdenes.setUSUARIO(cursor.getString(5));
                openOrdenes.setESTADO2(cursor.getString(6));
                // The street type (column 10) is matched against open_tipos by substring, and only
                // the first matching row is used.
                String sql2 = ("SELECT DISTINCT TIPO,DESC_TIPO FROM open_tipos WHERE TIPO LIKE '%" + cursor.getString(10) + "%'");
                Cursor cursor2 = sqLiteDatabase.rawQuery(sql2, null);
                if (cursor2.moveToFirst()) {
                    String desctipo = cursor2.getString(1);
                    // Drops the last two characters of the street-type description. A description
                    // of 7 characters keeps its first 5.
                    desctipo = desctipo.substring(0, desctipo.length() - 2);
                    // The address is built only when a street type matches, and otherwise
                    // DIRECCION stays unset. The format is department - town - locality - type
                    // street No. duplicator - door.
                    openOrdenes.setDIRECCION(cursor.getString(7) + " - " + cursor.getString(8) + " - " + cursor.getString(9) + " - " + desctipo + " " + cursor.getString(11) + " No. " + cursor.getString(12) + " - " + cursor.getString(13));
                }
                // The object is added before its image count is set. The list holds the same
                // reference, so callers still see the count set afterwards.
                lista.add(openOrdenes);
                openOrdenes.setCantidadImgPendientes(0);
                //Cantidad de imagenes pendientes para esta orden:
                String queryImgPendiente = "SELECT COUNT(*) FROM imagenes WHERE num_orden = ? AND (estado = ? OR estado = ?)";
                Cursor cursorImgPendiente = sqLiteDatabase.rawQuery(queryImgPendiente, new String[]{openOrdenes.getNUM_OS(), "no_enviada", "ruta_nula"});
                if (cursorImgPendiente.moveToFirst()) {
                    openOrdenes.setCantidadImgPendientes(cursorImgPendiente.getInt(0));
                }
                cursorImgPendiente.close();

                cursor2.close();
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    /**
     * Uses the same query and mapping as getOrdenesMovil, narrowed to one order and to the user
     * from the latest login row. Returns null when the order is missing, belongs to another user
     * or is in state 7 or above. With several matching rows, the last one wins.
     */
    public OpenOrdenes getDatosOrden(String orden) {
        sqLiteDatabase = abrirEnModoLectura();
        String sql = ("SELECT DISTINCT open_ordenes.NUM_LOTE," +
                "open_ordenes.F_GEN," +
                "open_ordenes.NUM_OS," +
                "open_ordenes.NIC," +
                "open_ordenes.TIP_OS," +
                "open_ordenes.USUARIO," +
                "open_ordenes.ESTADO2," +
                " open_datosum.DEPARTAMENTO," +
                "open_datosum.MUNICIPIO," +
                "open_datosum.LOCALIDAD," +
                "open_datosum.TIP_VIA, " +
                "open_datosum.CALLE ," +
                "open_datosum.DUPLICADOR, " +
                "open_datosum.NUM_PUERTA  " +
                "FROM open_ordenes," +
                "open_datosum " +
                "WHERE  open_ordenes.USUARIO=? AND ESTADO2<7  " +
                "AND open_ordenes.NIC=open_datosum.NIC " +
                "AND open_ordenes.NUM_LOTE = open_datosum.NUM_LOTE AND open_ordenes.NUM_OS = ?  " +
                "ORDER BY open_datosum.DEPARTAMENTO,open_datosum.MUNICIPIO ASC," +
                "open_datosum.LOCALIDAD ASC," +
                "open_datosum.TIP_VIA ASC, " +
                "open_datosum.CALLE ASC," +
                "open_datosum.DUPLICADOR  ASC, " +
                "open_datosum.NUM_PUERTA ASC");
        // getUsuarioLogueado goes through realizarQuery, which replaces sqLiteDatabase with the
        // readable handle before this query runs on it.
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{getUsuarioLogueado(), orden});
        OpenOrdenes openOrdenes = null;
        if (cursor.moveToFirst()) {
            do {
                openOrdenes = new OpenOrdenes();
                openOrdenes.setNUM_LOTE(cursor.getString(0));
                openOrdenes.setF_GEN(cursor.getString(1));
                openOrdenes.setNUM_OS(cursor.getString(2));
                openOrdenes.setNIC(cursor.getString(3));
                openOrdenes.setTIP_OS(cursor.getString(4));
                openOrdenes.setUSUARIO(cursor.getString(5));
                openOrdenes.setESTADO2(cursor.getString(6));
                String sql2 = ("SELECT DISTINCT TIPO,DESC_TIPO FROM open_tipos WHERE TIPO LIKE '%" + cursor.getString(10) + "%'");
                Cursor cursor2 = sqLiteDatabase.rawQuery(sql2, null);
                if (cursor2.moveToFirst()) {
                    String desctipo = cursor2.getString(1);
                    desctipo = desctipo.substring(0, desctipo.length() - 2);
                    openOrdenes.setDIRECCION(cursor.getString(7) + " - " + cursor.getString(8) + " - " + cursor.getString(9) + " - " + desctipo + " " + cursor.getString(11) + " No. " + cursor.getString(12) + " - " + cursor.getString(13));
                }
                openOrdenes.setCantidadImgPendientes(0);
                //Cantidad de imagenes pendientes para esta orden:
                String queryImgPendiente = "SELECT COUNT(*) FROM imagenes WHERE num_orden = ? AND (estado = ? OR estado = ?)";
                Cursor cursorImgPendiente = sqLiteDatabase.rawQuery(queryImgPendiente, new String[]{openOrdenes.getNUM_OS(), "no_enviada", "ruta_nula"});
                if (cursorImgPendiente.moveToFirst()) {
                    openOrdenes.setCantidadImgPendientes(cursorImgPendiente.getInt(0));
                }
                cursorImgPendiente.close();

                cursor2.close();
            } while (cursor.moveToNext());
        }
        cursor.close();
        return openOrdenes;
    }

    /**
     * Stores a copy of a JSON payload together with the supplied date in paquetesjson_enviados.
     */
    public void insertarPaqueteEnviado(String datos, String fecha) {
        sqLiteDatabase = abrirEnModoEscritura();
        ContentValues valores = new ContentValues();
        valores.put("fecha", fecha);
        valores.put("datos", datos);
        sqLiteDatabase.insert("paquetesjson_enviados", null, valores);
    }

    /**
     * Builds one display line per article reference that has at least one series, in the form
     * 'reference - description - Series: s1, s2.'.
     */
    public CharSequence[] getSeries() {
        sqLiteDatabase = abrirEnModoLectura();
        String query = "SELECT articulos.referencia, articulos.descripcion FROM series, articulos WHERE series.codarticulo=articulos.codarticulo GROUP BY articulos.referencia";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        // Both arrays are sized from the first query's row count, which is one row per distinct
        // reference because of GROUP BY.
        String[] referencias = new String[cursor.getCount()];
        String[] descripciones = new String[cursor.getCount()];
        String[] series;
        CharSequence[] textitos;
        if (cursor.moveToFirst()) {
            // Walks the cursor by count with moveToNext instead of a do-while, which visits the
            // same rows in the same order.
            for (int i = 0; i < cursor.getCount(); i++) {
                referencias[i] = cursor.getString(cursor.getColumnIndex("referencia"));
                descripciones[i] = cursor.getString(cursor.getColumnIndex("descripcion"));
                cursor.moveToNext();
            }
        }
        cursor.close();
        series = new String[referencias.length];
        textitos = new CharSequence[referencias.length];
        for (int i = 0; i < referencias.length; i++) {
            // A second query runs for each reference. Every reference came from the same join, so
            // at least one series row is expected for each.
            String query2 = "SELECT series.serie FROM series, articulos WHERE series.codarticulo=articulos.codarticulo AND articulos.referencia=?";
            Cursor cursor2 = sqLiteDatabase.rawQuery(query2, new String[]{referencias[i]});
            if (cursor2.moveToFirst()) {
                String todasSeries = "";
                for (int j = 0; j < cursor2.getCount(); j++) {
                    todasSeries = todasSeries + cursor2.getString(cursor2.getColumnIndex("serie")) + ", ";
                    cursor2.moveToNext();
                }
                // Drops the trailing ', ' and ends the list with a period. Series A1 and B2 build
                // 'A1, B2, ', which becomes 'A1, B2.'.
                int ultimaComa = todasSeries.length() - 2;
                series[i] = todasSeries.substring(0, ultimaComa) + ".";
            }
            cursor2.close();
        }

        for (int i = 0; i < referencias.length; i++) {
            textitos[i] = referencias[i] + " - " + descripciones[i] + " - " + "Series: " + series[i];
        }
        return textitos;
    }

    /**
     * Gathers the order-detail data from many tables: order and address, customer debt and number
     * of overdue bills, tariff, order-type and brand descriptions, meter, device type and phase,
     * and act number. Several cursors stay open together until the block of closes at the end.
     */
    public FormVerOrdenMovil getVerOrdenMovil(String orden, String usuario) {
        FormVerOrdenMovil f = new FormVerOrdenMovil();
        sqLiteDatabase = abrirEnModoLectura();
        String query = "SELECT open_ordenes.F_GEN,open_ordenes.NUM_OS,open_ordenes.TIP_OS,open_ordenes.F_ESTM_REST, " +
                "open_ordenes.HORA_CITA,open_ordenes.COMENT_OS,open_ordenes.COD_EMP_ASIG,open_ordenes.NUM_LOTE," +
                "open_ordenes.NIS_RAD, open_ordenes.USUARIO, open_datosum.REF_DIR, open_ordenes.ESTADO2, " +
                "open_datosum.COD_TAR, open_datosum.MUNICIPIO, open_datosum.LOCALIDAD,open_datosum.DEPARTAMENTO, " +
                "open_datosum.TIP_VIA, open_datosum.CALLE ,open_datosum.DUPLICADOR, open_datosum.NUM_PUERTA, " +
                "open_datosum.DIRECCION, open_datosum.APE1_CLI, open_datosum.APE2_CLI, open_datosum.NOM_CLI," +
                "open_datosum.NIC, open_datosum.TFNO_CLI, open_datosum.POT " +
                " FROM open_ordenes,open_datosum " +
                " WHERE open_ordenes.NUM_OS=? AND open_ordenes.USUARIO=?" +
                " AND open_ordenes.NIC=open_datosum.NIC" +
                " AND open_ordenes.NUM_LOTE=open_datosum.NUM_LOTE LIMIT 1";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(orden), String.valueOf(usuario)});
        // Debt is the sum of IMP_TOT_REC minus IMP_CTA over the order's bills. For bills of 100
        // with 40 paid and 50 with 50 paid, the debt is 60.
        Cursor cursorDeuda = sqLiteDatabase.rawQuery("SELECT SUM(IMP_TOT_REC - IMP_CTA) as deuda FROM open_recibos WHERE NUM_OS=?", new String[]{String.valueOf(orden)});
        // Counts only bills with a positive balance, so the example above gives 1 overdue bill.
        Cursor cursorVencidas = sqLiteDatabase.rawQuery("SELECT COUNT(*) AS ven FROM open_recibos WHERE NUM_OS = ? AND (IMP_TOT_REC - IMP_CTA) > 0", new String[]{orden});
        if (cursorVencidas.moveToFirst()) {
            f.setCant_fact(cursorVencidas.getInt(cursorVencidas.getColumnIndex("ven")) + "");
        }
        cursorVencidas.close();

        Cursor cursorTarifa = null, cursorTipoOs = null, cursorTipoVia = null;
        // The lookups keyed by COD_TAR (column 12), TIP_OS (column 2) and TIP_VIA (column 16) need
        // the main row. They are only opened when that row exists and stay null otherwise, which
        // is why the reads and closes below check for null.
        if (cursor.moveToFirst()) {
            cursorTarifa = sqLiteDatabase.rawQuery("SELECT DESC_TAR FROM open_tarifas WHERE COD_TAR ='" + cursor.getString(12) + "'", null);
            cursorTipoOs = sqLiteDatabase.rawQuery("SELECT DESC_TIPO FROM open_tipos WHERE TIPO='" + cursor.getString(2) + "'", null);
            cursorTipoVia = sqLiteDatabase.rawQuery("SELECT DESC_TIPO FROM open_tipos WHERE TIPO='" + cursor.getString(16) + "'", null);
        }
        String queryApaconen = "SELECT NUM_APA,CO_MARCA,TIP_CSMO,NUM_RUE,LECT, F_LECT FROM open_apaconen WHERE NUM_OS =? LIMIT 1";
        String queryAparatos = "SELECT TIP_APA,TIP_FASE FROM open_aparatos WHERE NUM_OS =? LIMIT 1";
        String queryTotalActas = "SELECT COUNT(*) as total FROM principal  WHERE ca_orden=?";

        Cursor cursorApaconen = sqLiteDatabase.rawQuery(queryApaconen, new String[]{String.valueOf(orden)});
        Cursor cursorAparatos = sqLiteDatabase.rawQuery(queryAparatos, new String[]{String.valueOf(orden)});
        Cursor cursorTotalActas = sqLiteDatabase.rawQuery(queryTotalActas, new String[]{String.valueOf(orden)});
        Cursor cursorMarca = null;
        if (cursorApaconen.moveToFirst()) {
            f.setCO_MARCA(cursorApaconen.getString(cursorApaconen.getColumnIndex("CO_MARCA")));
            f.setTIP_CSMO(cursorApaconen.getString(cursorApaconen.getColumnIndex("TIP_CSMO")));
            f.setLECT(cursorApaconen.getString(cursorApaconen.getColumnIndex("LECT")));
            f.setF_LECT(cursorApaconen.getString(cursorApaconen.getColumnIndex("F_LECT")));
            // getString(1) is CO_MARCA, the second selected column, whose description is then
            // looked up in open_codigos.
            cursorMarca = sqLiteDatabase.rawQuery("SELECT DESC_COD FROM open_codigos WHERE COD ='" + cursorApaconen.getString(1) + "'", null);
        }
        Cursor cursorActa = null;
        // When principal has no row for the order, the act shows 'N.A.'. Otherwise the first
        // ca_acta found is used.
        if ((cursorTotalActas.moveToFirst()) && (cursorTotalActas.getInt(0) > 0)) {
            String queryActa = "SELECT ca_acta FROM principal WHERE ca_orden=?";
            cursorActa = sqLiteDatabase.rawQuery(queryActa, new String[]{String.valueOf(orden)});
            if (cursorActa.moveToFirst()) {
                f.setActa(cursorActa.getString(cursorActa.getColumnIndex("ca_acta")));
            }
        } else {
            f.setActa("N.A.");
        }

        // moveToFirst rewinds the main cursor, which was already positioned above to read the
        // lookup keys.
        if (cursor.moveToFirst()) {
            f.setNorden(cursor.getString(1));
            f.setTipoOs(cursor.getString(2));
            f.setNic(cursor.getString(24));
            // The customer name is built as first name followed by both surnames, from columns 23,
            // 21 and 22.
            f.setCliente(cursor.getString(23) + " " + cursor.getString(21) + " " + cursor.getString(22));
            f.setMunicipio(cursor.getString(13));
            f.setDireccion(cursor.getString(20));
            f.setDir_ref(cursor.getString(cursor.getColumnIndex("REF_DIR")));
            f.setComentario(cursor.getString(cursor.getColumnIndex("COMENT_OS")));
            f.setEstado(cursor.getInt(cursor.getColumnIndex("ESTADO2")));
            f.setTelefono(cursor.getString(25));
            f.setDir_ref(cursor.getString(10));
            f.setNumLote(cursor.getString(7));
            f.setNIS_RAD(cursor.getString(cursor.getColumnIndex("NIS_RAD")));
            f.setF_ESTM_REST(cursor.getString(cursor.getColumnIndex("F_ESTM_REST")));
            f.setCOD_EMP_ASIG(cursor.getString(cursor.getColumnIndex("COD_EMP_ASIG")));
            f.setLOCALIDAD(cursor.getString(cursor.getColumnIndex("LOCALIDAD")));
            f.setPOT(cursor.getString(cursor.getColumnIndex("POT")));
        }

        if (cursorDeuda.moveToFirst()) {
            f.setDeuda(cursorDeuda.getDouble(0));
        }

        // The meter number falls back to an empty string rather than null when the order has no
        // open_apaconen row.
        if (cursorApaconen.moveToFirst()) {
            f.setMedidor(cursorApaconen.getString(cursorApaconen.getColumnIndex("NUM_APA")));
        } else {
            f.setMedidor("");
        }

        if (cursorTipoOs != null) {
            if (cursorTipoOs.moveToFirst()) {
                f.setDescripcion(cursorTipoOs.getString(cursorTipoOs.getColumnIndex("DESC_TIPO")));
            }
        }
        if (cursorMarca != null) {
            if (cursorMarca.moveToFirst()) {
                f.setMarca(cursorMarca.getString(0));
            }
        }
        if (cursorTarifa != null) {
            if (cursorTarifa.moveToFirst()) {
                f.setTarifa(cursorTarifa.getString(0));
            }
        }
        // Device type and phase default to empty strings when the order has no open_aparatos row.
        if (cursorAparatos.moveToFirst()) {
            f.setTIP_APA(cursorAparatos.getString(cursorAparatos.getColumnIndex("TIP_APA")));
            f.setTIP_FASE(cursorAparatos.getString(cursorAparatos.getColumnIndex("TIP_FASE")));
        } else {
            f.setTIP_FASE("");
            f.setTIP_APA("");
        }
        // All cursors opened above are closed here, with null checks for those opened only on some
        // paths.
        cursor.close();
        cursorDeuda.close();
        if (cursorTarifa != null) {
            cursorTarifa.close();
        }
        if (cursorTipoOs != null) {
            cursorTipoOs.close();
        }
        if (cursorTipoVia != null) {
            cursorTipoVia.close();
        }

        cursorApaconen.close();
        cursorAparatos.close();
        cursorTotalActas.close();
        if (cursorMarca != null) {
            cursorMarca.close();
        }
        if (cursorActa != null) {
            cursorActa.close();
        }
        return f;
    }

    /**
     * Counts the user's orders whose ESTADO2 is '2' or '4', and returns 0 when none match.
     */
    public int consultarOrdenesProceso(String usuario) {
        sqLiteDatabase = abrirEnModoLectura();
        int total = 0;
        String query = "SELECT COUNT(*) as total FROM open_ordenes  WHERE  open_ordenes.usuario=? AND (ESTADO2='2' OR ESTADO2='4')";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(usuario)});
        if (cursor.moveToFirst()) {
            total = cursor.getInt(cursor.getColumnIndex("total"));
        }
        cursor.close();
        return total;
    }

    /**
     * Sets ESTADO2 on every row with this NUM_OS, duplicates included. An unknown number changes
     * nothing.
     */
    public void cambiaEstadoOrden(String orden, int estado) {
        sqLiteDatabase = abrirEnModoEscritura();
        ContentValues estados = new ContentValues();
        estados.put("ESTADO2", estado);
        sqLiteDatabase.update("open_ordenes", estados, "NUM_OS = ?", new String[]{String.valueOf(orden)});
    }

    /**
     * Same as cambiaEstadoOrden but for conpes_prinest and its lowercase estado column, keyed by
     * num_orden.
     */
    public void changeStateConpesOrder(String nextOrder, int state) {
        sqLiteDatabase = abrirEnModoEscritura();
        ContentValues estados = new ContentValues();
        estados.put("estado", state);
        sqLiteDatabase.update("conpes_prinest",
                estados,
                "num_orden = ?",
                new String[]{nextOrder});
    }

    /**
     * Writes the same ESTADO2 into every order row in open_ordenes.
     */
    public void cambiarEstadoATodasLasOrdenes(int estado) {
        sqLiteDatabase = abrirEnModoEscritura();
        ContentValues estados = new ContentValues();
        estados.put("ESTADO2", estado);
        sqLiteDatabase.update("open_ordenes", estados, null, null);
    }

    //Devuelve el estado de la orden
    public String getEstadoOrden(String numero) {
        // Returns ESTADO2 of the first matching row as text, or an empty string when the order is
        // missing.
        sqLiteDatabase = abrirEnModoLectura();
        String estado = "";
        String query = "SELECT ESTADO2 FROM open_ordenes WHERE NUM_OS=?";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{numero});
        if (cursor.moveToFirst()) {
            estado = cursor.getString(cursor.getColumnIndex("ESTADO2"));
        }
        cursor.close();
        return estado;
    }

    /**
     * Purges every order in state 5 or 6, together with its address row and all per-order rows in
     * the tables listed below.
     */
    public void eliminarOrdenesEstado5y6() {
        sqLiteDatabase = abrirEnModoLectura();
        String query = "SELECT NUM_OS, NIC, NUM_LOTE FROM open_ordenes WHERE ESTADO2='5' OR ESTADO2='6'";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);

        // The read cursor is obtained first. The writable handle is then used for every delete
        // while that cursor is iterated.
        sqLiteDatabase = abrirEnModoEscritura();
        String order, nic, lote;

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            do {
                order = cursor.getString(cursor.getColumnIndex("NUM_OS"));
                nic = cursor.getString(cursor.getColumnIndex("NIC"));
                lote = cursor.getString(cursor.getColumnIndex("NUM_LOTE"));

                // Address rows are matched by NIC and lot together, so an address of the same NIC
                // under another lot is kept.
                sqLiteDatabase.delete("open_datosum", "NIC=? AND NUM_LOTE = ?",
                        new String[]{String.valueOf(nic), String.valueOf(lote)});

                // Each entry is 'table:where' and is split on ':' into a table name and a where
                // clause whose single placeholder is bound to the order number. Neither part may
                // contain another ':'.
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add("series:orden=?");
                // Only the step rows with IND_AV '1' are deleted, and the order's other
                // openr_pasos rows stay.
                arrayList.add("openr_pasos:IND_AV='1' AND NUM_OS=?");
                arrayList.add("open_ordenes:NUM_OS=?");
                arrayList.add("dato_manoobra:do_orden=?");
                arrayList.add("dato_material:dm_orden=?");
                arrayList.add("dato_material_ret:dm_orden=?");
                arrayList.add("openr_anomalia:NUM_OS=?");
                arrayList.add("openr_conapanu:NUM_OS=?");
                arrayList.add("openr_lectuapa:NUM_OS=?");
                arrayList.add("openr_nuevoapa:NUM_OS=?");
                arrayList.add("openr_nuevoflujopasos:NUM_OS=?");
                arrayList.add("openr_observa:NUM_OS=?");
                arrayList.add("openr_precirel:NUM_OS=?");
                arrayList.add("openr_resulord:NUM_OS=?");
                arrayList.add("openr_sconstr:NUM_OS=?");
                arrayList.add("openr_tipopago:NUM_OS=?");
                arrayList.add("openr_visita:NUM_OS=?");
                arrayList.add("principal:ca_orden=?");
                arrayList.add("principal_2:ca_orden=?");
                arrayList.add("principal_censo_datos:ca_orden=?");
                arrayList.add("principal_control:ca_orden=?");
                arrayList.add("principal_encuesta:ca_orden=?");
                arrayList.add("principal_normal:ca_orden=?");
                arrayList.add("principal_nuevo_medidor:ca_orden=?");
                arrayList.add("principal_pruebas_alta:ca_orden=?");
                arrayList.add("principal_pruebas_baja:ca_orden=?");
                arrayList.add("principal_sellos:ca_orden=?");
                arrayList.add("clave_orden:num_orden=?");
                arrayList.add("persona_atiende:num_orden=?");

                // The list is rebuilt for every order, but its content is the same each time, and
                // only the bound order number changes.
                for (String s : arrayList) {
                    String[] separada = s.split(":");
                    sqLiteDatabase.delete(separada[0], separada[1], new String[]{String.valueOf(order)});
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Empties the per-order result tables for all orders at once. open_ordenes, open_datosum,
     * images, login and catalogue tables are not in the list and keep their rows.
     */
    public void limpiarTodaLaBaseDeDatos() {
        sqLiteDatabase = abrirEnModoEscritura();
        ArrayList<String> tablas = new ArrayList<>();
        tablas.add("dato_manoobra");
        tablas.add("dato_material");
        tablas.add("dato_material_ret");
        tablas.add("openr_anomalia");
        tablas.add("openr_conapanu");
        tablas.add("openr_lectuapa");
        tablas.add("openr_nuevoapa");
        tablas.add("openr_nuevoflujopasos");
        tablas.add("openr_observa");
        tablas.add("openr_precirel");
        tablas.add("openr_resulord");
        tablas.add("openr_sconstr");
        tablas.add("openr_tipopago");
        tablas.add("openr_visita");
        tablas.add("principal");
        tablas.add("principal_2");
        tablas.add("principal_censo_datos");
        tablas.add("principal_control");
        tablas.add("principal_encuesta");
        tablas.add("principal_normal");
        tablas.add("principal_nuevo_medidor");
        tablas.add("principal_pruebas_alta");
        tablas.add("principal_pruebas_baja");
        tablas.add("principal_sellos");

        String sql;
        for (String tabla : tablas) {
            // Table names cannot be bound as parameters, so each DELETE is built by joining a name
            // from the fixed list above.
            sql = "DELETE FROM " + tabla;
            sqLiteDatabase.execSQL(sql);
        }
    }

    /**
     * Removes one order and its related rows. The order's NIC is read from open_ordenes before
     * that row is deleted further down, because the address delete needs it.
     */
    public void eliminarTablasSegunOrden(String numOrden) {
        sqLiteDatabase = abrirEnModoEscritura();

        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("ordenes:orden=?");
        arrayList.add("series:orden=?");
        for (String s : arrayList) {
            String[] separada = s.split(":");
            sqLiteDatabase.delete(separada[0], separada[1], new String[]{numOrden});
        }
        // The where clause '1=1' matches every row, so articuloscliente is emptied for all orders,
        // not just this one.
        sqLiteDatabase.delete("articuloscliente", "1=1", null);
        sqLiteDatabase.delete("openr_pasos", "IND_AV=1 AND NUM_OS=?", new String[]{numOrden});

        // This query must come before the open_ordenes delete in the second list, or the NIC would
        // already be gone.
        String query = "SELECT NIC FROM open_ordenes WHERE NUM_OS=?";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{numOrden});
        if (cursor.moveToFirst()) {
            // Address rows are deleted by NIC alone, so every lot recorded for that NIC is
            // removed.
            sqLiteDatabase.delete("open_datosum", "NIC=?",
                    new String[]{String.valueOf(cursor.getString(cursor.getColumnIndex("NIC")))});
        }
        cursor.close();

        // Same 'table:where' format as the first list, with each placeholder bound to numOrden.
        arrayList = new ArrayList<>();
        arrayList.add("open_ordenes:NUM_OS=?");
        arrayList.add("dato_manoobra:do_orden=?");
        arrayList.add("dato_material:dm_orden=?");
        arrayList.add("dato_material_ret:dm_orden=?");
        arrayList.add("openr_anomalia:NUM_OS=?");
        arrayList.add("openr_conapanu:NUM_OS=?");
        arrayList.add("openr_lectuapa:NUM_OS=?");
        arrayList.add("openr_nuevoapa:NUM_OS=?");
        arrayList.add("openr_nuevoflujopasos:NUM_OS=?");
        arrayList.add("openr_observa:NUM_OS=?");
        arrayList.add("openr_precirel:NUM_OS=?");
        arrayList.add("openr_resulord:NUM_OS=?");
        arrayList.add("openr_sconstr:NUM_OS=?");
        arrayList.add("openr_tipopago:NUM_OS=?");
        arrayList.add("openr_visita:NUM_OS=?");
        arrayList.add("principal:ca_orden=?");
        arrayList.add("principal_2:ca_orden=?");
        arrayList.add("principal_censo_datos:ca_orden=?");
        arrayList.add("principal_control:ca_orden=?");
        arrayList.add("principal_encuesta:ca_orden=?");
        arrayList.add("principal_normal:ca_orden=?");
        arrayList.add("principal_nuevo_medidor:ca_orden=?");
        arrayList.add("principal_pruebas_alta:ca_orden=?");
        arrayList.add("principal_pruebas_baja:ca_orden=?");
        arrayList.add("principal_sellos:ca_orden=?");

        for (String s : arrayList) {
            String[] separada = s.split(":");
            sqLiteDatabase.delete(separada[0], separada[1], new String[]{numOrden});
        }
    }

    /**
     * Stores one GPS position with its date, time, user, device id and bd value.
     */
    public void insertarPosiciones(String lat, String lon, String fecha, String hora, String usuario, String imei, String bd) {
        // Coordinates are cut as in crearActa: a value longer than 10 characters keeps its first
        // 9.
        if (lat.length() > 10)
            lat = lat.substring(0, 9);

        if (lon.length() > 10)
            lon = lon.substring(0, 9);

        sqLiteDatabase = abrirEnModoEscritura();
        ContentValues valores = new ContentValues();
        valores.put("latitud", lat);
        valores.put("longitud", lon);
        valores.put("fecha", fecha);
        valores.put("hora", hora);
        valores.put("usuario", usuario);
        valores.put("imei", imei);
        valores.put("bd", bd);

        sqLiteDatabase.insert("posiciones", null, valores);
    }

    /**
     * Appends one exception record. getCadenaExcepciones later turns these rows into a string, and
     * borrarExcepciones removes them all.
     */
    public void insertarExcepcion(String usuario, String empresa, String fecha, String hora, String clase, String mensaje, String observacion, String datosAdicionales) {
        ContentValues values = new ContentValues();
        values.put("usuario", usuario);
        values.put("empresa", empresa);
        values.put("fecha", fecha);
        values.put("hora", hora);
        values.put("clase", clase);
        values.put("mensaje", mensaje);
        values.put("observacion", observacion);
        values.put("datos_adicionales", datosAdicionales);
        sqLiteDatabase = abrirEnModoEscritura();
        sqLiteDatabase.insert("excepciones", null, values);
    }

    /**
     * Turns every exception into eight comma-separated fields, with '#' between records. An empty
     * table gives an empty string, and fields containing ',' or '#' are not escaped.
     */
    public String getCadenaExcepciones() {
        sqLiteDatabase = abrirEnModoLectura();
        String cadena = "";
        String query = "SELECT * FROM excepciones";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                cadena += cursor.getString(cursor.getColumnIndex("usuario")) + "," +
                        cursor.getString(cursor.getColumnIndex("empresa")) + "," +
                        cursor.getString(cursor.getColumnIndex("fecha")) + "," +
                        cursor.getString(cursor.getColumnIndex("hora")) + "," +
                        cursor.getString(cursor.getColumnIndex("clase")) + "," +
                        cursor.getString(cursor.getColumnIndex("mensaje")) + "," +
                        cursor.getString(cursor.getColumnIndex("observacion")) + "," +
                        cursor.getString(cursor.getColumnIndex("datos_adicionales")) + "#";
            } while (cursor.moveToNext());
            // Removes the '#' left after the last record, so 'a#b#' becomes 'a#b'. It runs only
            // when at least one row was read.
            cadena = cadena.substring(0, cadena.length() - 1);
        }

        cursor.close();
        return cadena;
    }

    public void borrarExcepciones() {
        sqLiteDatabase = abrirEnModoEscritura();
        sqLiteDatabase.delete("excepciones", null, null);
    }

    /**
     * Same format as getCadenaExcepciones, with seven fields per position: latitude, longitude,
     * date, time, user, device id and bd.
     */
    public String getCadenaPosiciones() {
        sqLiteDatabase = abrirEnModoLectura();
        String cadena = "";
        String query = "SELECT * FROM posiciones";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                cadena += cursor.getString(cursor.getColumnIndex("latitud")) + "," +
                        cursor.getString(cursor.getColumnIndex("longitud")) + "," +
                        cursor.getString(cursor.getColumnIndex("fecha")) + "," +
                        cursor.getString(cursor.getColumnIndex("hora")) + "," +
                        cursor.getString(cursor.getColumnIndex("usuario")) + "," +
                        cursor.getString(cursor.getColumnIndex("imei")) + "," +
                        cursor.getString(cursor.getColumnIndex("bd")) + "#";
            } while (cursor.moveToNext());
            cadena = cadena.substring(0, cadena.length() - 1);
        }
        cursor.close();
        return cadena;
    }

    /**
     * Deletes every stored position.
     */
    public void borrarPosiciones() {
        sqLiteDatabase = abrirEnModoEscritura();
        sqLiteDatabase.delete("posiciones", null, null);
    }

    /**
     * A lighter form of getVerOrdenMovil that reads only open_ordenes fields, with no user filter.
     * The fields stay unset when the order is missing.
     */
    public FormVerOrdenMovil datosOrden(String orden) {
        FormVerOrdenMovil f = new FormVerOrdenMovil();
        sqLiteDatabase = abrirEnModoLectura();
        String query = "SELECT NUM_OS,NIC,ESTADO2,TIP_OS,COD_EMP_ASIG,NUM_LOTE,F_GEN FROM open_ordenes " +
                "WHERE NUM_OS=?";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(orden)});
        if (cursor.moveToFirst()) {
            f.setNorden(cursor.getString(cursor.getColumnIndex("NUM_OS")));
            f.setNic(cursor.getString(cursor.getColumnIndex("NIC")));
            f.setEstado(cursor.getInt(cursor.getColumnIndex("ESTADO2")));
            f.setTipoOs(cursor.getString(cursor.getColumnIndex("TIP_OS")));
            f.setCOD_EMP_ASIG(cursor.getString(cursor.getColumnIndex("COD_EMP_ASIG")));
            f.setNumLote(cursor.getString(cursor.getColumnIndex("NUM_LOTE")));
            f.setF_GEN(cursor.getString(cursor.getColumnIndex("F_GEN")));
        }
        cursor.close();
        return f;
    }

    /**
     * Writes two rows for one order: a principal_2 row holding only the order and the current time
     * as start time, then the eleven answers and the observation in principal_encuesta. Each call
     * inserts new rows.
     */
    public void llenaEncuestaOrden(String ca_orden, int pre1, int pre2, int pre3, int pre4, int pre5, int pre6, int pre7, int pre8, int pre9, int pre10, int pre11, String observacion) {
        sqLiteDatabase = abrirEnModoEscritura();
        String hora_in = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());

        ContentValues values = new ContentValues();
        values.put("ca_orden", ca_orden);
        values.put("hora_inicio", hora_in);
        // Only ca_orden and hora_inicio are set, so every other principal_2 column takes its
        // default.
        sqLiteDatabase.insert("principal_2", null, values);

        ContentValues valores = new ContentValues();
        valores.put("ca_orden", ca_orden);
        valores.put("pre1", pre1);
        valores.put("pre2", pre2);
        valores.put("pre3", pre3);
        valores.put("pre4", pre4);
        valores.put("pre5", pre5);
        valores.put("pre6", pre6);
        valores.put("pre7", pre7);
        valores.put("pre8", pre8);
        valores.put("pre9", pre9);
        valores.put("pre10", pre10);
        valores.put("pre11", pre11);
        valores.put("observacion", observacion);
        sqLiteDatabase.insert("principal_encuesta", null, valores);
    }

    /**
     * The same principal_encuesta insert as llenaEncuestaOrden, without the principal_2 row.
     */
    public void preOperationalConpes(String nextOrden, int pre1,
                                     int pre2, int pre3, int pre4, int pre5, int pre6, int pre7,
                                     int pre8, int pre9, int pre10, int pre11, String observacion) {
        sqLiteDatabase = abrirEnModoEscritura();
        ContentValues valores = new ContentValues();
        valores.put("ca_orden", nextOrden);
        valores.put("pre1", pre1);
        valores.put("pre2", pre2);
        valores.put("pre3", pre3);
        valores.put("pre4", pre4);
        valores.put("pre5", pre5);
        valores.put("pre6", pre6);
        valores.put("pre7", pre7);
        valores.put("pre8", pre8);
        valores.put("pre9", pre9);
        valores.put("pre10", pre10);
        valores.put("pre11", pre11);
        valores.put("observacion", observacion);
        sqLiteDatabase.insert("principal_encuesta", null, valores);
    }

    /**
     * Reads the questions that llenarTablaCuestionarioCrearActa puts in principal_preguntas,
     * keeping opcion as text such as '0|0|1'.
     */
    public ArrayList<PrincipalPreguntas> listarPreguntasSeguridad() {
        ArrayList<PrincipalPreguntas> prs = new ArrayList<>();
        sqLiteDatabase = abrirEnModoLectura();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM principal_preguntas ORDER BY id ASC", null);
        if (cursor.moveToFirst()) {
            do {
                PrincipalPreguntas pregunta = new PrincipalPreguntas();
                pregunta.setId(cursor.getInt(cursor.getColumnIndex("id")));
                pregunta.setPregunta(cursor.getString(cursor.getColumnIndex("pregunta")));
                pregunta.setOpcion(cursor.getString(cursor.getColumnIndex("opcion")));
                prs.add(pregunta);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return prs;
    }

    /**
     * Returns an open cursor with codcliente and codsupervisor for the given nif, leaving out rows
     * whose borrado is '1'. The caller must close it.
     */
    public Cursor verClienteMovil(String nif) {
        sqLiteDatabase = abrirEnModoLectura();
        String query = "SELECT codcliente, codsupervisor FROM clientes WHERE nif=? AND borrado!='1'";
        return sqLiteDatabase.rawQuery(query, new String[]{nif});
    }

    /**
     * Seeds the censo catalogue only when it is empty: if any row already exists it returns
     * without inserting. A SQLiteException from that check goes to Crashlytics, and the insert is
     * still attempted.
     */
    public void llenarTablaCenso() {
        sqLiteDatabase = abrirEnModoLectura();
        try {
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM censo", null);
            // moveToFirst succeeding already means at least one row, so the inner count check
            // passes whenever it is reached.
            if (cursor.moveToFirst())
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return;
                }
            cursor.close();
        } catch (SQLiteException sqLiteException) {
            Crashlytics.logException(sqLiteException);
        }

        // Switches to the writable handle only once the table is known to be empty or the check
        // has failed.
        sqLiteDatabase = abrirEnModoEscritura();
        // A single INSERT with many VALUES tuples. Its 73 rows repeat the code, name and watt
        // triples of getAparatosCensoDeprecado.
        String sql = "INSERT INTO `censo` (`codigo`, `equipo`, `watunidad`) VALUES (1, 'ABANICO DE TECHO', 167), (2, 'ABANICO DE MESA', 57), (3, 'AIRE ACOND 3/4 HP', 710), (4, 'AIRE ACOND 1 HP', 1700), (5, 'AIRE ACOND 1.5 HP', 2251), (6, 'AIRE ACOND 2 HP', 2654), (7, 'ASADOR', 1500), (8, 'ASPIRADORA ', 435), (9, 'BATIDORA', 151), (10, 'BRILLADORA', 150), (11, 'BOTELLERO GDE 19 PIES', 493), (12, 'BOTELLERO MED 10 PIES', 464), (13, 'BOTELLERO PQÑ 7 PIES', 303), (14, 'CAFETERA', 625), (15, 'CALENTADOR', 1755), (16, 'COMPUTADOR', 100), (17, 'CONGELADOR GRANDE', 417), (18, 'CONGELADOR PQÑ', 250), (19, 'EQUIPO DE SONIDO', 60), (20, 'ESTUFA 1 HORNILLA', 1085), (21, 'ESTUFA 2 HORNILLA', 2170), (22, 'ESTUFA 3 HORNILLA', 3255), (23, 'ESTUFA 4 HORNILLA', 4340), (24, 'ENFRIADOR 2 CUERPOS (COOLER BANK)', 987), (25, 'ENFRIADOR 3 CUERPOS (COOLER BANK)', 2831), (26, 'FOCO (BONBILLO) 60W', 60), (27, 'FOCO (BONBILLO) 100W', 100), (28, 'FOTOCOPIADORA PEQUEÑA', 700), (29, 'FOTOCOPIADORA GRANDE', 1102), (30, 'GRABADORA', 22), (31, 'HORNO ELECTRICO', 2400), (32, 'HORNO MICROONDAS', 770), (33, 'LAMPARA FLUORES 20 W', 20), (34, 'LAMPARA FLUORES 40 W', 40), (35, 'LAMPARA FLUORES 96 W', 75), (36, 'LAVADORA DE ROPA PQÑ', 330), (37, 'LAVADORA DE ROPA GDE', 450), (38, 'LAVADOR PLATOS AUT.', 450), (39, 'LICUADORA', 100), (40, 'MAQUINA DE COSER', 110), (41, 'ELECTROBOMBA 1 HP', 746), (42, 'ELECTROBOMBA 1.5 HP', 1200), (43, 'ELECTROBOMBA 2 HP', 1500), (44, 'NEVERA MOSTRADOR DOBLE', 776), (45, 'NEVERA MOSTRADOR SENCILLA', 426), (46, 'NEVERA GRANDE', 227), (47, 'NEVERA MEDIANA', 189), (48, 'NEVERA PEQUEÑA', 140), (49, 'PLANCHA', 1100), (50, 'RADIO', 22), (51, 'REPRODUCTOR DE DVD', 25), (52, 'REGISTRADORA', 40), (53, 'SECADOR DE PELO', 516), (54, 'SECADOR DE ROPA', 1500), (55, 'SOLDADOR', 2000), (56, 'TALADRO', 150), (57, 'TOSTADORA DE PAN', 750), (58, 'TRITURADORA', 550), (59, 'TELEVISOR GRANDE', 100), (60, 'TELEVISOR PEQUEÑO', 55), (61, 'TELEVISOR LCD 19pg', 100), (62, 'TELEVISOR LCD 26pg', 124), (63, 'TELEVISOR LCD 32pg', 155), (64, 'TELEVISOR PLASMA 32pg', 190), (65, 'TELEVISOR PLASMA 42pg', 330), (66, 'VENTILADOR PATTON PQÑ', 160), (67, 'VENTILADOR PATTON GND', 240), (68, 'VITRINA CALENADORA', 100), (69, 'VITRINA ENFRIADORA ', 278), (70, 'VIDEO', 60), (71, 'WAFLERA', 1100), (72, 'ESPRIMIDOR', 125), (73, 'IMPRESORA RESIDENCIAL', 180);";
        sqLiteDatabase.execSQL(sql);
    }

    /**
     * Seeds the eleven act questions with the same insert-only-when-empty pattern as
     * llenarTablaCenso, but without catching exceptions around the check.
     */
    public void llenarTablaCuestionarioCrearActa() {
        sqLiteDatabase = abrirEnModoLectura();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM principal_preguntas", null);
        if (cursor.moveToFirst())
            if (cursor.getCount() > 0) {
                cursor.close();
                return;
            }
        cursor.close();
        sqLiteDatabase = abrirEnModoEscritura();
        String sql = "INSERT INTO `principal_preguntas` (`id`, `pregunta`, `opcion`) VALUES (1, '¿Es posible el acceso al lugar de trabajo?', '0|0|1'),(2, 'En trabajos a la interperie, ¿Las condiciones climáticas permiten la ejecución con seguridad?', '0|0|0'),(3, '¿Existe trabajo en altura? ¿Existe riesgo de trabajo en altura?', '0|0|1'),(4, '¿Se encuentra la instalación en correcto estado antes de iniciar los trabajos?', '0|0|1'),(5, '¿Es necesaria la supervisión (Auxiliar de brigada) de un recurso preventivo?', '0|0|1'),(6, '¿Es necesaria la delimitación y/o señalización de la zona de trabajo? ¿El tráfico de vehículos puede incidir en la seguridad a la hora de realizar los trabajos?', '0|0|0'),(7, '¿Se ha realizado el corte de tensión previo a la realización de los trabajos?', '0|0|0'),(8, '¿Se ha verificado ausencia de tensión?', '0|0|0'),(9, '¿Se han tomado medidas para evitar una retroalimentación accidental de la tensión?', '0|0|0'),(10, 'En trabajos en tensión, ¿se han protegido las partes activas de la instalación? (Entramados, armarios de chapa, ...)', '0|0|0'),(11, 'En trabajos en tensión, ¿se dispone y porta los equipos de protección individual?', '0|0|0');";
        sqLiteDatabase.execSQL(sql);
    }

    /**
     * Writes the order-result row into openr_resulord from the form. HORA_CITA gets the current
     * time.
     */
    public void llenarResolurod(FormVerOrdenMovil f) {
        sqLiteDatabase = abrirEnModoEscritura();
        String hora_fin = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        String compania = f.getCOD_EMP_ASIG();
        // Replaces the first two characters of the assigned company code with '11', so '0534'
        // becomes '1134'. The code must be non-null and at least two characters long, or substring
        // throws.
        compania = "11" + compania.substring(2);

        ContentValues values = new ContentValues();
        values.put("NUM_LOTE", f.getNumLote());
        values.put("NUM_OS", f.getNorden());
        values.put("NIS_RAD", f.getNIS_RAD());
        values.put("NIC", f.getNic());
        values.put("F_ESTM_REST", f.getF_ESTM_REST());
        values.put("HORA_CITA", hora_fin);
        values.put("COD_EMP_ASIG", compania);
        sqLiteDatabase.insert("openr_resulord", null, values);
    }

    /**
     * Maps an order type to its to_programa value. Returns null when tipo_os has no row for it.
     */
    public String verLineaAcc(String tipoOs) {
        String cadena = null;
        sqLiteDatabase = abrirEnModoLectura();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT to_programa FROM tipo_os WHERE to_codigo=?", new String[]{tipoOs});

        if (cursor.moveToFirst()) {
            cadena = cursor.getString(cursor.getColumnIndex("to_programa"));
            cursor.close();
            return cadena;
        }
        cursor.close();
        return cadena;
    }

    /**
     * Returns a Principal that may be only partly filled: the line of action comes from tipo_os
     * even when no principal row exists, and the other fields only when one does.
     */
    public Principal verActaOrden(String os, String tipoOs) {
        Principal principal = new Principal();
        sqLiteDatabase = abrirEnModoLectura();
        String querys = "SELECT * FROM principal WHERE ca_orden=? LIMIT 1";
        Cursor cursor = sqLiteDatabase.rawQuery(querys, new String[]{String.valueOf(os)});
        // tipoOs is trimmed before the lookup, so it must not be null.
        Cursor cursor_tipo = sqLiteDatabase.rawQuery("SELECT to_programa FROM tipo_os WHERE to_codigo=?", new String[]{tipoOs.trim()});
        if (cursor_tipo.moveToFirst()) {
            String to_programa = cursor_tipo.getString(cursor_tipo.getColumnIndex("to_programa"));
            principal.setCa_lineaac(to_programa);
        }

        if (cursor.moveToFirst()) {
            principal.setId(cursor.getInt(cursor.getColumnIndex("id")));
            principal.setCa_acta(cursor.getString(cursor.getColumnIndex("ca_acta")));
            principal.setCa_nic(cursor.getString(cursor.getColumnIndex("ca_nic")));
            principal.setCa_orden(cursor.getString(cursor.getColumnIndex("ca_orden")));
            principal.setCa_cod_tec(cursor.getInt(cursor.getColumnIndex("ca_cod_tec")));
            principal.setCa_codsup(cursor.getInt(cursor.getColumnIndex("ca_codsup")));
            principal.setCa_usugraba(cursor.getString(cursor.getColumnIndex("ca_usugraba")));
            principal.setCa_usumodifica(cursor.getString(cursor.getColumnIndex("ca_usumodifica")));
            principal.setCa_f_codifica(cursor.getString(cursor.getColumnIndex("ca_f_codifica")));
            principal.setCa_f_ejecucion(cursor.getString(cursor.getColumnIndex("ca_f_ejecucion")));
            principal.setCa_f_legalizacion(cursor.getString(cursor.getColumnIndex("ca_f_legalizacion")));
            principal.setCa_codingeniero(cursor.getString(cursor.getColumnIndex("ca_codingeniero")));
            principal.setCa_hora_legaliza(cursor.getString(cursor.getColumnIndex("ca_hora_legaliza")));
            principal.setCa_f_modif(cursor.getString(cursor.getColumnIndex("ca_f_modif")));
            principal.setCa_f_resolucion(cursor.getString(cursor.getColumnIndex("ca_f_resolucion")));
            principal.setCa_tipoacc(cursor.getString(cursor.getColumnIndex("ca_tipoacc")));
            principal.setCa_campa(cursor.getString(cursor.getColumnIndex("ca_campa")));
            principal.setCa_placa(cursor.getString(cursor.getColumnIndex("ca_placa")));
            principal.setCa_cambiouso(cursor.getString(cursor.getColumnIndex("ca_cambiouso")));
            principal.setCa_envioacta(cursor.getInt(cursor.getColumnIndex("ca_envioacta")));
            principal.setCa_codirregularidad(cursor.getInt(cursor.getColumnIndex("ca_codirregularidad")));
            principal.setCa_observacion(cursor.getString(cursor.getColumnIndex("ca_observacion")));
            principal.setLectura(cursor.getInt(cursor.getColumnIndex("lectura")));
            principal.setCenso(cursor.getString(cursor.getColumnIndex("censo")));
            principal.setMed_num(cursor.getString(cursor.getColumnIndex("med_num")));
            principal.setMed_tipo(cursor.getString(cursor.getColumnIndex("med_tipo")));
            principal.setMed_marca(cursor.getString(cursor.getColumnIndex("med_marca")));
        }
        cursor.close();
        cursor_tipo.close();
        return principal;
    }

    /**
     * Maps the order's first principal_2 row to a Principal2, and returns an empty object when
     * none exists.
     */
    public Principal2 verPrincipal2(String os) {
        Principal2 principal2 = new Principal2();
        sqLiteDatabase = abrirEnModoLectura();
        String query = "SELECT * FROM principal_2 WHERE ca_orden=? LIMIT 1";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(os)});
        if (cursor.moveToFirst()) {
            principal2.setId(cursor.getInt(cursor.getColumnIndex("id")));
            principal2.setCa_orden(cursor.getString(cursor.getColumnIndex("ca_orden")));
            principal2.setCliente(cursor.getString(cursor.getColumnIndex("cliente")));
            principal2.setTarifa(cursor.getString(cursor.getColumnIndex("tarifa")));
            principal2.setCiudad(cursor.getString(cursor.getColumnIndex("ciudad")));
            principal2.setDireccion(cursor.getString(cursor.getColumnIndex("direccion")));
            principal2.setBarrio(cursor.getString(cursor.getColumnIndex("barrio")));
            principal2.setHora_inicio(cursor.getString(cursor.getColumnIndex("hora_inicio")));
            principal2.setHora_fina(cursor.getString(cursor.getColumnIndex("hora_final")));
            principal2.setObser_irreg(cursor.getString(cursor.getColumnIndex("obser_irreg")));
            principal2.setSolicita_acesoria(cursor.getInt(cursor.getColumnIndex("solicita_asesoria")));
            principal2.setAlarma(cursor.getInt(cursor.getColumnIndex("alarma")));
            principal2.setMed_digitos(cursor.getInt(cursor.getColumnIndex("med_digitos")));
            principal2.setMed_kh(cursor.getString(cursor.getColumnIndex("med_kh")));
            principal2.setMed_kd(cursor.getString(cursor.getColumnIndex("med_kd")));
            principal2.setMed_corriente(cursor.getString(cursor.getColumnIndex("med_corriente")));
            principal2.setMed_fases(cursor.getString(cursor.getColumnIndex("med_fases")));
            principal2.setSello_tapa(cursor.getString(cursor.getColumnIndex("sello_tapa")));
            principal2.setSello_bornera(cursor.getString(cursor.getColumnIndex("sello_bornera")));
            principal2.setSello_caja(cursor.getString(cursor.getColumnIndex("sello_caja")));
            principal2.setSello_custodia(cursor.getString(cursor.getColumnIndex("sello_custodia")));
            principal2.setObser_sellos(cursor.getString(cursor.getColumnIndex("obser_sellos")));
            principal2.setCarga_kva(cursor.getInt(cursor.getColumnIndex("carga_kva")));
            principal2.setEs_predio(cursor.getInt(cursor.getColumnIndex("es_predio")));
            principal2.setEs_servicio(cursor.getInt(cursor.getColumnIndex("es_servicio")));
            principal2.setUsuario(cursor.getString(cursor.getColumnIndex("usuario")));
            principal2.setCc_usuario(cursor.getString(cursor.getColumnIndex("cc_usuario")));
            principal2.setTecnico(cursor.getString(cursor.getColumnIndex("tecnico")));
            principal2.setCc_tenico(cursor.getString(cursor.getColumnIndex("cc_tecnico")));
            principal2.setTestigo(cursor.getString(cursor.getColumnIndex("testigo")));
            principal2.setCc_testigo(cursor.getString(cursor.getColumnIndex("cc_testigo")));
            principal2.setCt(cursor.getString(cursor.getColumnIndex("ct")));
            principal2.setMt(cursor.getString(cursor.getColumnIndex("mt")));
            principal2.setSello_4(cursor.getString(cursor.getColumnIndex("sello_4")));
            principal2.setSello_5(cursor.getString(cursor.getColumnIndex("sello_5")));
        }
        cursor.close();
        return principal2;
    }

    /**
     * Joins the numbers of every order not in state '6' with commas, such as '101,102,103'.
     * Returns an empty string when none match or when the database cannot be opened.
     */
    public String getNumOrdenesEnCadena() {
        sqLiteDatabase = abrirEnModoLectura();
        String cadena = "";
        String query = "SELECT NUM_OS FROM open_ordenes WHERE ESTADO2<>'6'";
        Cursor cursor = null;

        try {
            cursor = sqLiteDatabase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    cadena += cursor.getString(cursor.getColumnIndex("NUM_OS")) + ",";
                } while (cursor.moveToNext());
                // Drops the final comma. It runs only when at least one row was appended.
                cadena = cadena.substring(0, cadena.length() - 1);
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return cadena;
    }

    /**
     * Like getNumOrdenesEnCadena but pairs each number with its state, such as '101:2,102:3'.
     */
    public String getNumOrdenesConEstadoEnCadena() {
        sqLiteDatabase = abrirEnModoLectura();
        String cadena = "";
        String query = "SELECT NUM_OS, ESTADO2 FROM open_ordenes WHERE ESTADO2<>'6'";
        Cursor cursor = null;

        try {
            cursor = sqLiteDatabase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    cadena += cursor.getString(cursor.getColumnIndex("NUM_OS")) + ":" +
                            cursor.getString(cursor.getColumnIndex("ESTADO2")) + ",";
                } while (cursor.moveToNext());
                cadena = cadena.substring(0, cadena.length() - 1);
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("getNumOrdenesCadena", "No se pudo abrir la base de datos");
            Crashlytics.logException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return cadena;
    }

    /**
     * Counts the step rows for an order and lot, after trimming both arguments. Neither argument
     * may be null.
     */
    public int contarNumPasos(String orden, String numLote) {
        sqLiteDatabase = abrirEnModoLectura();
        int total = 0;
        String query = "SELECT COUNT(*) as numpasos FROM openr_pasos WHERE NUM_OS=? AND NUM_LOTE=?";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{orden.trim(), numLote.trim()});
        if (cursor.moveToFirst()) {
            total = cursor.getInt(cursor.getColumnIndex("numpasos"));
        }
        cursor.close();
        return total;
    }

    /**
     * Finds the flow type from step 2: that step's COD_AV together with the order type selects
     * TIP_FLUJO in open_osflujo. Returns '0' when step 2 or the flow mapping is missing.
     */
    public String tipoFlujoMovil(String orden, String tipoOs) {
        sqLiteDatabase = abrirEnModoLectura();
        String tipflujo = "0";
        // NO_PASO is compared with the text '2', and only the first matching step row is used.
        String query = "SELECT COD_AV FROM openr_pasos WHERE NUM_OS=? AND NO_PASO='2'";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(orden)});
        if (cursor.moveToFirst()) {
            String codAccion = cursor.getString(cursor.getColumnIndex("COD_AV"));
            String query2 = "SELECT TIP_FLUJO FROM open_osflujo WHERE TIP_OS=? AND CO_ACCEJE=?";
            Cursor cursor2 = sqLiteDatabase.rawQuery(query2, new String[]{String.valueOf(tipoOs), String.valueOf(codAccion)});
            if (cursor2.moveToFirst()) {
                tipflujo = cursor2.getString(cursor2.getColumnIndex("TIP_FLUJO"));
            }
            cursor2.close();
        }
        cursor.close();
        return tipflujo;
    }

    /**
     * Empties the material, material-description and flow-step tables listed below, for every
     * order.
     */
    public void borrarTablasReenviadas() {
        sqLiteDatabase = abrirEnModoLectura();
        sqLiteDatabase.delete("open_mater_i", null, null);
        sqLiteDatabase.delete("open_mater_r", null, null);
        sqLiteDatabase.delete("open_desc_mi", null, null);
        sqLiteDatabase.delete("open_desc_mr", null, null);
        sqLiteDatabase.delete("open_pasosFlujo", null, null);
    }

    /**
     * Counts the steps defined in open_pasosflujo for one flow type.
     */
    public int contarNumPasosFlujo(String orden, String tipoFlujo) {
        sqLiteDatabase = abrirEnModoLectura();
        int total = 0;
        String query = "SELECT COUNT(*) as numpasos FROM open_pasosflujo WHERE TIP_FLUJO=? ";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(tipoFlujo)});
        if (cursor.moveToFirst()) {
            total = cursor.getInt(0);
        }
        cursor.close();
        return total;
    }

    /**
     * Lists the action codes and their liquidable flag for an order type, sorted by code.
     */
    public ArrayList<OpenOsaccionFlujo> listarAvPaso2(String tipoOs, String usuario) {
        ArrayList<OpenOsaccionFlujo> lista = new ArrayList<>();
        sqLiteDatabase = abrirEnModoLectura();
        String cadena = "SELECT CO_ACCEJE,IND_LIQUIDABLE FROM open_osaccionflujo WHERE TIP_OS=? ORDER BY CO_ACCEJE ASC";
        Cursor cursor = sqLiteDatabase.rawQuery(cadena, new String[]{String.valueOf(tipoOs)});
        if (cursor.moveToFirst()) {
            do {
                OpenOsaccionFlujo open = new OpenOsaccionFlujo();
                open.setCO_ACCEJE(cursor.getString(cursor.getColumnIndex("CO_ACCEJE")));
                open.setIND_LIQUIDABLE(cursor.getString(cursor.getColumnIndex("IND_LIQUIDABLE")));
                lista.add(open);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    /**
     * Returns how many rows listarAvPaso2 returns for the same order type.
     */
    public int contarAvPaso2(String tipoOs, String usuario) {
        sqLiteDatabase = abrirEnModoLectura();
        int total = 0;
        String query = "SELECT count(*) as numpasos FROM open_osaccionflujo WHERE TIP_OS=?";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(tipoOs)});
        if (cursor.moveToFirst()) {
            total = cursor.getInt(0);
        }
        cursor.close();
        return total;
    }

    /**
     * Returns step numeroPaso of a flow as an OpenPasosFlujo, or an empty object when it does not
     * exist.
     */
    public OpenPasosFlujo verPasoOrdenNuevoFlujo(String orden, String tipoFlujo, int numeroPaso) {
        OpenPasosFlujo open = new OpenPasosFlujo();
        sqLiteDatabase = abrirEnModoLectura();
        // The step number is joined into the SQL as a quoted literal, while the flow type is bound
        // as a parameter.
        String query = "SELECT * FROM open_pasosflujo WHERE TIP_FLUJO=? AND NUM_PASO='" + numeroPaso + "'";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(tipoFlujo)});
        if (cursor.moveToFirst()) {
            open.setNUM_LOTE(cursor.getString(cursor.getColumnIndex("NUM_LOTE")));
            open.setTIP_FLUJO(cursor.getString(cursor.getColumnIndex("TIP_FLUJO")));
            open.setNUM_PASO(cursor.getInt(cursor.getColumnIndex("NUM_PASO")));
            open.setOPCOND(cursor.getInt(cursor.getColumnIndex("OPCOND")));
            open.setDESCRIPCION(cursor.getString(cursor.getColumnIndex("DESCRIPCION")));
            open.setCONDICION(cursor.getInt(cursor.getColumnIndex("CONDICION")));
            open.setELSEACCION(cursor.getInt(cursor.getColumnIndex("ELSEACCION")));
            open.setCO_ACCEJE(cursor.getString(cursor.getColumnIndex("CO_ACCEJE")));
        }
        cursor.close();
        return open;
    }

    /**
     * Returns one step of an order from openr_pasos, or an empty OpenRPasos when it does not
     * exist. The step number is joined in as a quoted literal.
     */
    public OpenRPasos verPasoOrden(String os, int paso) {
        OpenRPasos open = new OpenRPasos();
        sqLiteDatabase = abrirEnModoLectura();
        String query = "SELECT * FROM openr_pasos  WHERE  NUM_OS=? AND NO_PASO='" + paso + "'";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(os)});
        if (cursor.moveToFirst()) {
            open.setNUM_LOTE(cursor.getString(cursor.getColumnIndex("NUM_LOTE")));
            open.setNUM_OS(cursor.getString(cursor.getColumnIndex("NUM_OS")));
            open.setNO_PASO(cursor.getInt(cursor.getColumnIndex("NO_PASO")));
            open.setOPCOND(cursor.getString(cursor.getColumnIndex("OPCOND")));
            open.setPASO(cursor.getString(cursor.getColumnIndex("PASO")));
            open.setCONDICION(cursor.getString(cursor.getColumnIndex("CONDICION")));
            open.setCUMPLIDO(cursor.getString(cursor.getColumnIndex("CUMPLIDO")));
            open.setIND_AV(cursor.getString(cursor.getColumnIndex("IND_AV")));
            open.setCOD_AV(cursor.getString(cursor.getColumnIndex("COD_AV")));
        }
        cursor.close();
        return open;
    }

    /**
     * Returns every row of irregularidades in id order.
     */
    public ArrayList<FormIrregularidades> listarIrregularidades() {
        ArrayList<FormIrregularidades> lista = new ArrayList<>();
        sqLiteDatabase = abrirEnModoLectura();
        String query = "SELECT * FROM irregularidades ORDER BY id ASC";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                FormIrregularidades formIrregularidades = new FormIrregularidades();
                // Columns are read by position, so this depends on id and the irregularity text
                // being the first two columns of the table.
                formIrregularidades.setId(cursor.getInt(0));
                formIrregularidades.setIrregularidad(cursor.getString(1));
                lista.add(formIrregularidades);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    /**
     * Returns the number of rows deleted.
     */
    public int realizarDelete(String tabla, String clausulaWhere, String argumento) {
        sqLiteDatabase = abrirEnModoEscritura();
        int eliminados;
        // If either the clause or the argument is non-null, the single argument is bound, so the
        // clause must then hold exactly one '?'. Only when both are null is every row deleted.
        if (clausulaWhere != null || argumento != null) {
            eliminados = sqLiteDatabase.delete(tabla, clausulaWhere, new String[]{argumento});
        } else {
            eliminados = sqLiteDatabase.delete(tabla, null, null);
        }
        return eliminados;
    }

    /**
     * Passes straight through to update and returns the number of rows changed.
     */
    public int realizarUpdate(String tabla, ContentValues valores, String condicion, String[] where) {
        sqLiteDatabase = abrirEnModoEscritura();
        return sqLiteDatabase.update(tabla, valores, condicion, where);
    }

    /**
     * Returns an open cursor that the caller must close. getUsuarioLogueado, getEmpresaDeUsuario
     * and queryMaterials use it.
     */
    public Cursor realizarQuery(String query, String[] args) {
        sqLiteDatabase = abrirEnModoLectura();
        return sqLiteDatabase.rawQuery(query, args);
    }

    /**
     * Counts orders whose ESTADO2 is '3', the state getOrdenesListasParaEnviar reads, but without
     * its pending-image filter. Returns 0 if the database cannot be opened.
     */
    public int getCantidadOrdenesEstado3() {
        int total = 0;
        sqLiteDatabase = abrirEnModoLectura();
        String query = "SELECT COUNT(*) as total FROM open_ordenes WHERE ESTADO2='3'";
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                total = cursor.getInt(cursor.getColumnIndex("total"));
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return total;
    }

    /**
     * Returns the new rowid, or -1 when the insert fails.
     */
    public long ejecutarInsert(String tabla, ContentValues valores) {
        sqLiteDatabase = abrirEnModoEscritura();
        return sqLiteDatabase.insert(tabla, null, valores);
    }

    /**
     * Does nothing for null or empty SQL. Otherwise it runs the statement on the writable handle,
     * binding arguments only when selectionArgs is non-null. A constraint violation reaches the
     * caller.
     */
    public void ejecutarSQL(String SQL, String[] selectionArgs) throws SQLiteConstraintException {
        if (SQL != null && !SQL.isEmpty()) {
            sqLiteDatabase = abrirEnModoEscritura();
            if (selectionArgs == null)
                sqLiteDatabase.execSQL(SQL);
            else
                sqLiteDatabase.execSQL(SQL, selectionArgs);
        }
    }

    /**
     * Deletes every row of the table and returns how many were removed.
     */
    public long ejecutarDelete(String nombreTabla) {
        sqLiteDatabase = abrirEnModoEscritura();
        return sqLiteDatabase.delete(nombreTabla, null, null);
    }

    /**
     * The same latest-login lookup as getDatosLogin, returning only usuario as text. Returns an
     * empty string when no login row exists or the database cannot be opened.
     */
    private String getUsuarioLogueado() {
        String usuario = "";
        Cursor cursor = null;
        try {
            String sql = "SELECT usuario FROM login WHERE accion=?  ORDER BY contador DESC LIMIT 1";
            cursor = realizarQuery(sql, new String[]{"login"});
            if (cursor.moveToFirst())
                usuario = cursor.getString(cursor.getColumnIndex("usuario"));
        } catch (SQLiteCantOpenDatabaseException e) {
            Crashlytics.logException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return usuario;
    }

    /**
     * Retorna el nombre de la empresa del usuario registrado
     *
     * @return El nombre de la empresa
     */
    public String getEmpresaDeUsuario() {
        String empresa = "";
        String sql = "SELECT empresa FROM login WHERE accion=? ORDER BY contador DESC LIMIT 1";
        Cursor cursor = realizarQuery(sql, new String[]{"login"});
        // Stays an empty string when there is no login row.
        if (cursor.moveToFirst()) {
            empresa = cursor.getString(cursor.getColumnIndex("empresa"));
        }
        cursor.close();
        return empresa;
    }

    /**
     * Same as ejecutarInsert, but returns the rowid (or -1) boxed in a Long.
     */
    public Long realizarInsert(String tabla, ContentValues valores) {
        sqLiteDatabase = abrirEnModoEscritura();
        return sqLiteDatabase.insert(tabla, null, valores);
    }

    /**
     * A filtered delete. A null clause deletes every row of the table.
     */
    public int ejecutarDelete(String nombreTabla, String clausulaWhere, String[] argumentos) {
        sqLiteDatabase = abrirEnModoLectura();
        return sqLiteDatabase.delete(nombreTabla, clausulaWhere, argumentos);
    }

    /**
     * Returns the name of the first client row with this nif, or an empty string.
     */
    public String getNombreTecnico(String doc) {
        sqLiteDatabase = abrirEnModoLectura();
        String sql = "SELECT nombre FROM clientes WHERE nif=?";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{doc});
        if (cursor.moveToFirst()) {
            String nombre = cursor.getString(cursor.getColumnIndex("nombre"));
            cursor.close();
            return nombre;
        }
        cursor.close();
        return "";
    }

    /**
     * Lists message headers without their content. getContenidoMensaje reads the body of one
     * message by id.
     */
    public ArrayList<ItemMensaje> getMensajesSiprem() {
        sqLiteDatabase = abrirEnModoLectura();
        ArrayList<ItemMensaje> items = new ArrayList<>();
        String sql = "SELECT * FROM mensajes_siprem";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                ItemMensaje mensaje = new ItemMensaje();
                mensaje.setId(cursor.getInt(cursor.getColumnIndex("id")));
                mensaje.setTitulo(cursor.getString(cursor.getColumnIndex("titulo")));
                mensaje.setSubtitulo(cursor.getString(cursor.getColumnIndex("subtitulo")));
                mensaje.setFecha(cursor.getString(cursor.getColumnIndex("fecha")));
                mensaje.setHora(cursor.getString(cursor.getColumnIndex("hora")));
                items.add(mensaje);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Joins the ids of all stored messages with commas, such as '4,7,9'. Returns an empty string
     * when there are none.
     */
    public String getMensajesEnCadena() {
        sqLiteDatabase = abrirEnModoLectura();
        String cadena = "";
        String sql = "SELECT id FROM mensajes_siprem";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                cadena += cursor.getString(0) + ",";
            } while (cursor.moveToNext());
            cadena = cadena.substring(0, cadena.length() - 1);
        }
        cursor.close();
        return cadena;
    }

    /**
     * Each message supplies its own table name and values. A failed insert returns -1, and the
     * loop goes on to the next message.
     */
    public void insertarListaMensajes(List<MensajeTecnico> mensajes) {
        sqLiteDatabase = abrirEnModoEscritura();
        for (MensajeTecnico m : mensajes)
            sqLiteDatabase.insert(m.getNombreTabla(), null, m.toContentValues());
    }

    /**
     * Inserts a single message. Any SQLiteConstraintException is caught and dropped, so the call
     * returns normally either way.
     */
    public void insertarMensaje(MensajeTecnico mensajeTecnico) {
        sqLiteDatabase = abrirEnModoEscritura();
        try {
            sqLiteDatabase.insert(
                    mensajeTecnico.getNombreTabla(),
                    null,
                    mensajeTecnico.toContentValues());
        } catch (SQLiteConstraintException e) {

        }
    }

    /**
     * Returns the message body, or an empty string when the id is unknown.
     */
    public String getContenidoMensaje(int idMensaje) {
        sqLiteDatabase = abrirEnModoLectura();
        String contenido = "";
        String sql = "SELECT contenido FROM mensajes_siprem WHERE id=?";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{idMensaje + ""});
        if (cursor.moveToFirst()) {
            contenido = cursor.getString(0);
        }
        cursor.close();
        return contenido;
    }

    /**
     * Unlike getDescripcionOpenCodigos, a NULL DESC_COD is returned as null, and only a missing
     * code gives an empty string.
     */
    public String buscarCodigoOpen(String cod) {
        sqLiteDatabase = abrirEnModoLectura();
        String sql = "SELECT DESC_COD FROM open_codigos WHERE COD=? LIMIT 1";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(cod)});
        String descripcion;
        if (cursor.moveToFirst()) {
            descripcion = cursor.getString(cursor.getColumnIndex("DESC_COD"));
        } else {
            descripcion = "";
        }
        cursor.close();
        return descripcion;
    }

    /**
     * Same rule as buscarCodigoOpen, applied to open_tipos.
     */
    public String buscarTipoOpen(String tip) {
        sqLiteDatabase = abrirEnModoLectura();
        String sql = "SELECT DESC_TIPO FROM open_tipos WHERE TIPO=? LIMIT 1";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(tip)});
        String descripcion;
        if (cursor.moveToFirst()) {
            descripcion = cursor.getString(cursor.getColumnIndex("DESC_TIPO"));
        } else {
            descripcion = "";
        }
        cursor.close();
        return descripcion;
    }

    /**
     * Returns the codes that contain cod anywhere, ordered by description.
     */
    public ArrayList<OpenCodigos> listarOpenCodigos(String cod) {
        ArrayList<OpenCodigos> lista = new ArrayList<>();
        sqLiteDatabase = abrirEnModoLectura();
        String cadena = "SELECT DISTINCT * FROM open_codigos WHERE COD like ? ORDER BY DESC_COD ASC";
        // The wildcards wrap the bound value, so 'MC' matches 'MC01' as well as 'XMC'.
        Cursor cursor = sqLiteDatabase.rawQuery(cadena, new String[]{"%" + cod + "%"});
        if (cursor.moveToFirst()) {
            do {
                OpenCodigos open = new OpenCodigos();
                open.setCOD(cursor.getString(cursor.getColumnIndex("COD")));
                open.setDESC_COD(cursor.getString(cursor.getColumnIndex("DESC_COD")));
                lista.add(open);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    /**
     * Returns the types that contain tipo anywhere, ordered by description.
     */
    public ArrayList<OpenTipos> listarOpenTipos(String tipo) {
        ArrayList<OpenTipos> lista = new ArrayList<>();
        sqLiteDatabase = abrirEnModoLectura();
        String cadena = "SELECT DISTINCT * FROM open_tipos WHERE TIPO like ? ORDER BY DESC_TIPO ASC";
        Cursor cursor = sqLiteDatabase.rawQuery(cadena, new String[]{"%" + tipo + "%"});
        if (cursor.moveToFirst()) {
            do {
                OpenTipos open = new OpenTipos();
                open.setTIPO(cursor.getString(cursor.getColumnIndex("TIPO")));
                open.setDESC_TIPO(cursor.getString(cursor.getColumnIndex("DESC_TIPO")));
                lista.add(open);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return lista;
    }

    /**
     * Returns the observation for the act and order. It is an empty string when no row matches,
     * and also when a SQLiteException is caught and sent to Crashlytics.
     */
    public String getObservacionPrincipal(String acta, String orden) {
        sqLiteDatabase = abrirEnModoLectura();
        String observacion = "";
        Cursor cursor = null;
        try {
            String query = "SELECT ca_observacion FROM principal WHERE ca_acta=? AND ca_orden=?";
            cursor = sqLiteDatabase.rawQuery(query, new String[]{acta, orden});
            if (cursor.moveToFirst())
                observacion = cursor.getString(cursor.getColumnIndex("ca_observacion"));
        } catch (SQLiteException s) {
            Crashlytics.logException(s);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return observacion;
    }

    /**
     * Lists every image as 'ruta, estado', with '#' between records and no trailing '#'.
     */
    public String getCadenaListaImagenes() {
        sqLiteDatabase = abrirEnModoLectura();
        String cadena = "";
        String query = "SELECT * FROM imagenes";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                cadena += cursor.getString(cursor.getColumnIndex("ruta")) + ", " +
                        cursor.getString(cursor.getColumnIndex("estado")) +
                        "#";
            } while (cursor.moveToNext());
            cadena = cadena.substring(0, cadena.length() - 1);
        }
        cursor.close();
        return cadena;
    }

    /**
     * Lists images neither sent nor deleted, sorted by their estado text so rows with equal states
     * sit together. The first two ItemImagen fields are left empty.
     */
    public ArrayList<ItemImagen> getImagenesRecycler() {
        sqLiteDatabase = abrirEnModoLectura();
        ArrayList<ItemImagen> items = new ArrayList<>();
        String query = "SELECT * FROM imagenes " +
                " WHERE estado <> 'enviada' " +
                "AND estado <> 'borrada' " +
                "ORDER BY estado";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String ruta = cursor.getString(cursor.getColumnIndex("ruta"));
                String estado = cursor.getString(cursor.getColumnIndex("estado"));
                items.add(new ItemImagen(
                        "",
                        "",
                        ruta,
                        estado));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Only images in 'no_enviada', unlike getNumImgNoEnviadas, which also counts 'ruta_nula'.
     */
    public ArrayList<ItemImagen> getImagenesNoEnviadas() {
        sqLiteDatabase = abrirEnModoLectura();
        ArrayList<ItemImagen> items = new ArrayList<>();
        String query = "SELECT * FROM imagenes " +
                " WHERE estado = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{"no_enviada"});
        if (cursor.moveToFirst()) {
            do {
                String ruta = cursor.getString(cursor.getColumnIndex("ruta"));
                String estado = cursor.getString(cursor.getColumnIndex("estado"));
                items.add(new ItemImagen(
                        "",
                        "",
                        ruta,
                        estado));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Prototipos de imprimir
     **/
    public DatosImprimir getDatosImprimir(String orden) {
        // Gathers the print data for one order from many tables, filling each part only when its
        // row exists. The act number read from principal is reused later to filter the installed
        // material.
        sqLiteDatabase = abrirEnModoLectura();
        DatosImprimir f = new DatosImprimir();
        //TABLA 1 - open_ordenes
        String query = "SELECT * FROM open_ordenes WHERE NUM_OS=?";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{orden});
        if (cursor.moveToFirst()) {
            f.setNumOrden(cursor.getString(cursor.getColumnIndex("NUM_OS")));
            f.setCodigo(cursor.getString(cursor.getColumnIndex("TIP_OS")));
            f.setTipo(cursor.getString(cursor.getColumnIndex("DESC_TIPO_ORDEN")));
            f.setNic(cursor.getString(cursor.getColumnIndex("NIC")));
        }
        cursor.close();

        //TABLA 2 - principal_2
        query = "SELECT * FROM  principal_2 WHERE ca_orden=?";
        cursor = sqLiteDatabase.rawQuery(query, new String[]{orden});
        if (cursor.moveToFirst()) {

            String tarifa = cursor.getString(cursor.getColumnIndex("tarifa"));
            // Drops the last two characters of the tariff. NULL or values of 2 characters or fewer
            // become empty, so 'RESIDENCIAL 1' becomes 'RESIDENCIAL'.
            tarifa = tarifa != null && tarifa.length() > 2 ? tarifa.substring(0, tarifa.length() - 2) : "";
            f.setTipoCliente(tarifa);
            f.setUsuario(cursor.getString(cursor.getColumnIndex("usuario")));
            f.setCcUsuario(cursor.getString(cursor.getColumnIndex("cc_usuario")));
            f.setUsuarioCliente(cursor.getString(cursor.getColumnIndex("cliente")));
            f.setDireccion(cursor.getString(cursor.getColumnIndex("direccion")));
            f.setBarrio(cursor.getString(cursor.getColumnIndex("barrio")));
            f.setMt(cursor.getString(cursor.getColumnIndex("mt")));
            f.setCt(cursor.getString(cursor.getColumnIndex("ct")));
            f.setCarga(cursor.getString(cursor.getColumnIndex("carga_kva")));
            f.setTecnico(cursor.getString(cursor.getColumnIndex("tecnico")));
            f.setHoraInicio(cursor.getString(cursor.getColumnIndex("hora_inicio")));
            f.setHoraFin(cursor.getString(cursor.getColumnIndex("hora_final")));
            f.setCiudad(cursor.getString(cursor.getColumnIndex("ciudad")));
            // A stored solicita_asesoria of 0 prints 'SI', and any other value prints 'NO'.
            f.setSolicitaAsesoria(cursor.getInt(cursor.getColumnIndex("solicita_asesoria")) == 0 ? "SI" : "NO");
        }
        cursor.close();

        //TABLA 3 - principal
        query = "SELECT * FROM principal WHERE ca_orden=?";
        cursor = sqLiteDatabase.rawQuery(query, new String[]{orden});
        if (cursor.moveToFirst()) {
            f.setFecha(cursor.getString(cursor.getColumnIndex("ca_f_ejecucion")));
            f.setNumeroMedidor(cursor.getString(cursor.getColumnIndex("med_num")));
            f.setLecturaMedidor(cursor.getString(cursor.getColumnIndex("lectura")));
            f.setGeolocalizacion(cursor.getString(cursor.getColumnIndex("latitud")) + ", " + cursor.getString(cursor.getColumnIndex("longitud")));
            f.setObservacion(cursor.getString(cursor.getColumnIndex("ca_observacion")));
            f.setActa(cursor.getString(cursor.getColumnIndex("ca_acta")));
            f.setLineaAccion(cursor.getString(cursor.getColumnIndex("ca_lineaac")));
            f.setCenso(cursor.getString(cursor.getColumnIndex("censo")));
        }
        cursor.close();

        //TABLA 4 - dato_manoobra, mano_obras
        ArrayList<ManoObra> manoObras = new ArrayList<>();
        // Joins the order's labour rows to the mano_obras catalogue, leaving out items whose
        // mo_valor is '0.00'.
        String query2 = "SELECT mano_obras.mo_tipo, mano_obras.mo_descrip FROM dato_manoobra, mano_obras" +
                " WHERE mano_obras.mo_codigo = dato_manoobra.do_codigo AND dato_manoobra.do_orden=?" +
                " AND mano_obras.mo_valor != '0.00'";
        Cursor cursor2 = sqLiteDatabase.rawQuery(query2, new String[]{orden});
        if (cursor2.moveToFirst()) {
            // Items are numbered from 1 in the order the rows arrive.
            int cont = 1;
            do {
                String tipo = cursor2.getString(cursor2.getColumnIndex("mo_tipo"));
                String descripcion = cursor2.getString(cursor2.getColumnIndex("mo_descrip"));
                manoObras.add(new ManoObra(cont++, tipo, descripcion));
            } while (cursor2.moveToNext());
        }
        cursor2.close();
        //TABLA 5 - principal_control
        cursor = sqLiteDatabase.rawQuery("SELECT * FROM principal_control WHERE ca_orden=?", new String[]{orden});
        if (cursor.moveToFirst()) {
            f.setRespControlOperacional1(cursor.getString(cursor.getColumnIndex("con1")));
            f.setRespControlOperacional2(cursor.getString(cursor.getColumnIndex("con2")));
            f.setRespControlOperacional3(cursor.getString(cursor.getColumnIndex("con3")));
            f.setRespControlOperacional4(cursor.getString(cursor.getColumnIndex("con4")));
        }
        cursor.close();
        f.setManoObras(manoObras);

        // Takes contrato from whichever clientes row comes first, since this query has no filter.
        cursor = sqLiteDatabase.rawQuery("SELECT contrato FROM clientes", null);
        if (cursor.moveToFirst()) {
            f.setEmpresa(cursor.getString(cursor.getColumnIndex("contrato")));
        }
        cursor.close();

        //TABLA 7 - principal_pruebas_alta
        cursor = sqLiteDatabase.rawQuery("SELECT * FROM principal_pruebas_alta WHERE ca_orden=? LIMIT 1", new String[]{orden});
        if (cursor.moveToFirst()) {
            f.setFactorR(cursor.getString(cursor.getColumnIndex("factor_r")));
            f.setFactorS(cursor.getString(cursor.getColumnIndex("factor_s")));
            f.setFactorT(cursor.getString(cursor.getColumnIndex("factor_t")));
        }
        cursor.close();

        //TABLA 8 - principal_pruebas_baja
        cursor = sqLiteDatabase.rawQuery("SELECT * FROM principal_pruebas_baja WHERE ca_orden=? LIMIT 1", new String[]{orden});
        if (cursor.moveToFirst()) {
            // Stored codes index these arrays, so code 1 selects the second text.
            String[] textos = {"CONFORME", "NO CONFORME"};
            String[] textos2 = {"REGISTRA", "NO REGISTRA"};
            String[] textos3 = {"SI", "NO"};
            int conexiones = cursor.getInt(cursor.getColumnIndex("conexiones"));
            int puentes = cursor.getInt(cursor.getColumnIndex("puentes"));
            int continuidad = cursor.getInt(cursor.getColumnIndex("continuidad"));
            int display = cursor.getInt(cursor.getColumnIndex("display"));
            int integrador = cursor.getInt(cursor.getColumnIndex("integrador"));
            int revison_lab = cursor.getInt(cursor.getColumnIndex("revision_lab"));
            // Only codes above 0 print text, and 0 or below prints an empty string. For example,
            // conexiones 1 prints 'NO CONFORME'.
            f.setConexiones(conexiones > 0 ? textos[conexiones] : "");
            f.setPuentes(puentes > 0 ? textos[puentes] : "");
            f.setContinuidad(continuidad > 0 ? textos[continuidad] : "");
            f.setDisplay(display > 0 ? textos[display] : "");
            f.setIntegrador(integrador > 0 ? textos2[integrador] : "");
            f.setRevisionLab(revison_lab > 0 ? textos3[revison_lab] : "");
            f.setFactor(cursor.getString(cursor.getColumnIndex("factor")));
        }
        cursor.close();

        //TABLA 9 - principal_nuevo_medidor
        cursor = sqLiteDatabase.rawQuery("SELECT * FROM principal_nuevo_medidor  WHERE  ca_orden = ? LIMIT 1", new String[]{orden});
        if (cursor.moveToFirst()) {
            f.setIdNuevoMedidor(cursor.getInt(cursor.getColumnIndex("id")));
            f.setLecturaNuevoMedidor(cursor.getInt(cursor.getColumnIndex("lectura")));
            f.setDigitosNuevoMedidor(cursor.getInt(cursor.getColumnIndex("digitos")));
            f.setNumeroNuevoMedidor(cursor.getString(cursor.getColumnIndex("numero")));
            f.setMarcaNuevoMedidor(cursor.getString(cursor.getColumnIndex("marca")));
            f.setLabNuevoMedidor(cursor.getString(cursor.getColumnIndex("laboratorio")));
            f.setProtocoloNuevoMedidor(cursor.getString(cursor.getColumnIndex("protocolo")));
            f.setTipoNuevoMedidor(cursor.getString(cursor.getColumnIndex("tipo")));
            f.setRangoNuevoMedidor(cursor.getString(cursor.getColumnIndex("rango")));
            f.setFasesNuevoMedidor(cursor.getString(cursor.getColumnIndex("fases")));
        }
        cursor.close();
        //TABLA 10 - dato_material
        //Verifica si hay material instalado
        cursor = sqLiteDatabase.rawQuery("SELECT COUNT(*) as total FROM dato_material WHERE dm_acta = ? AND dm_orden = ?", new String[]{f.getActa(), orden});
        if (cursor.moveToFirst()) {
            f.setCountMaterialInstalado(cursor.getInt(0));
            if (f.getCountMaterialInstalado() > 0) {
                ArrayList<MaterialInstalado> materiales = new ArrayList<>();
                // Installed materials are joined to articulos by code to get their description,
                // with duplicate description and quantity pairs removed.
                Cursor cursorMateriales = sqLiteDatabase.rawQuery("SELECT DISTINCT articulos.descripcion, dato_material.dm_cantmat  as cantidad " +
                        " FROM dato_material,articulos " +
                        " WHERE dato_material.dm_acta= ? AND dato_material.dm_orden= ? " +
                        " AND dato_material.dm_codigo=articulos.codarticulo", new String[]{f.getActa(), orden});
                if (cursorMateriales.moveToFirst()) {
                    do {
                        MaterialInstalado materialInstalado = new MaterialInstalado();
                        materialInstalado.setCantidad(cursorMateriales.getInt(cursorMateriales.getColumnIndex("cantidad")));
                        materialInstalado.setDescripcion(cursorMateriales.getString(cursorMateriales.getColumnIndex("descripcion")));
                        materiales.add(materialInstalado);
                    } while (cursorMateriales.moveToNext());
                    // The list is set only when the join returns rows. Otherwise DatosImprimir
                    // keeps whatever default it holds.
                    f.setMaterialesInstalados(materiales);
                }
                cursorMateriales.close();
            }
        }
        cursor.close();

        //TABLA 11 - clave_orden
        cursor = sqLiteDatabase.rawQuery("SELECT clave FROM clave_orden WHERE num_orden = ?", new String[]{orden});
        // Only the first clave row for the order is used.
        if (cursor.moveToFirst()) {
            f.setClave(cursor.getString(cursor.getColumnIndex("clave")));
        }
        cursor.close();

        return f;
    }

    /**
     * Searches stored images for an inspector's signature by file name and returns its path, or
     * null when none matches.
     */
    public String getRutaFirmaTectino(String numInspector) {
        sqLiteDatabase = abrirEnModoLectura();
        // LIKE '%f%' is a coarse first filter, and the exact name rules are checked in Java below.
        String query = "SELECT ruta FROM imagenes WHERE estado != 'ruta_nula' AND estado != 'borrada' AND ruta LIKE '%f%'";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String ruta = cursor.getString(cursor.getColumnIndex("ruta"));
                // Nombre del archivo sin carpeta ni extensión
                String nombre = ruta.substring(ruta.lastIndexOf('/') + 1, ruta.lastIndexOf('.'));
                // The file name must start with 'f' and end with '2', and the 8 characters after
                // its last '-' must equal numInspector. For example, 'f1-876543212' matches
                // '87654321'. A name with fewer than 8 characters after that '-' makes substring
                // throw.
                if (nombre.substring(nombre.lastIndexOf('-') + 1, nombre.lastIndexOf('-') + 9).equals(numInspector) &&
                        (nombre.charAt(0) == 'f' && nombre.charAt(nombre.length() - 1) == '2')) {
                    cursor.close();
                    return ruta;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return null;
    }

    /**
     * True when any NUM_OS appears in more than one open_ordenes row.
     */
    public boolean hayOrdenesRepetidas() {
        sqLiteDatabase = abrirEnModoLectura();
        boolean hay = false;
        // Each group returned is one duplicated order number. hay stays false when the query
        // returns no rows.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT NUM_OS FROM open_ordenes GROUP BY NUM_OS HAVING COUNT(*) > 1 ", null);
        if (cursor.moveToFirst()) {
            if (cursor.getCount() > 0)
                hay = true;
            cursor.close();
            return hay;
        }
        cursor.close();
        return hay;
    }

    /**
     * Returns open_codigos rows whose code starts with 'MC', each as a Medidor of code and
     * description.
     */
    public ArrayList<Medidor> getMedidores() {
        sqLiteDatabase = abrirEnModoLectura();
        ArrayList<Medidor> medidores = new ArrayList<>();
        // SQLite's LIKE ignores ASCII case by default, so codes starting with 'mc' match too.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM open_codigos WHERE cod LIKE 'MC%' ", null);
        if (cursor.moveToFirst()) {
            do {
                Medidor medidor = new Medidor(
                        cursor.getString(cursor.getColumnIndex("COD")),
                        cursor.getString(cursor.getColumnIndex("DESC_COD"))
                );
                medidores.add(medidor);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return medidores;
    }

    /**
     * Returns the alarms in estado 0 for a NIC, limited to that NIC's most recent fecha in
     * alarmas_suministros. Alarms recorded on earlier dates are left out.
     */
    public ArrayList<Alarma> getUltimasAlarmas(String nic) {
        sqLiteDatabase = abrirEnModoLectura();
        ArrayList<Alarma> alarmas = new ArrayList<>();
        // The NIC is bound twice: once for the latest-date subquery and once for the outer filter.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT DISTINCT alarmas.*, alarmas_suministros.estado " +
                " FROM  alarmas, alarmas_suministros " +
                " WHERE alarmas.id = alarmas_suministros.id_alarma " +
                " AND fecha = (SELECT fecha FROM alarmas_suministros WHERE NIC = ? ORDER BY fecha DESC LIMIT 1) " +
                " AND alarmas_suministros.NIC = ? " +
                " AND alarmas_suministros.estado = ? ", new String[]{nic, nic, "0"});
        if (cursor.moveToFirst()) {
            do {
                Alarma alarma = new Alarma(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("descripcion")),
                        cursor.getInt(cursor.getColumnIndex("estado"))
                );
                alarmas.add(alarma);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return alarmas;
    }

    public ArrayList<Alarma> getAlarmas() {
        sqLiteDatabase = abrirEnModoLectura();
        ArrayList<Alarma> alarmas = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM alarmas", null);
        if (cursor.moveToFirst()) {
            do {
                Alarma alarma = new Alarma(
                        cursor.getInt(cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("descripcion"))
                );
                alarmas.add(alarma);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return alarmas;
    }

    /**
     * For each checked alarm, an existing row for the same alarm, NIC and order is set back to
     * estado 0, and otherwise a new row is inserted.
     */
    public void insertarAlarmas(ArrayList<Alarma> marcados, String nic, String orden, String imei) {
        sqLiteDatabase = abrirEnModoEscritura();
        String sql;
        Cursor cursor;
        for (Alarma marcado : marcados) {
            // The lookup decides between update and insert, so each alarm, NIC and order triple
            // gets at most one new row from this method.
            cursor = sqLiteDatabase.rawQuery(
                    "SELECT * FROM alarmas_suministros " +
                            " WHERE id_alarma = ? AND NIC = ? AND orden = ?",
                    new String[]{marcado.getId() + "", nic, orden}
            );
            if (cursor.moveToFirst()) {
                sql = "UPDATE alarmas_suministros " +
                        "SET estado = 0 " +
                        " WHERE id_alarma = ? AND NIC = ? AND orden = ?";
                sqLiteDatabase.execSQL(sql, new String[]{marcado.getId() + "", nic, orden});
            } else {
                // The positional INSERT depends on alarmas_suministros having six columns in the
                // order id, NIC, alarm id, order, estado and the device-id value. A null id lets
                // SQLite assign one.
                sql = ("INSERT INTO alarmas_suministros VALUES (null, ?, ?, ?, 0, ?)");
                sqLiteDatabase.execSQL(sql, new String[]{nic, marcado.getId() + "", orden, imei});
            }
            cursor.close();
        }
    }

    /**
     * Inserts a new row with estado 1. It does not change any estado-0 row that insertarAlarmas
     * wrote for the same alarm.
     */
    public void marcarAlarmaComoBorrara(int alarmaId, String nic, String orden, String imei) {
        sqLiteDatabase = abrirEnModoEscritura();
        String sql = "INSERT INTO alarmas_suministros VALUES (null, ?, ?, ?, 1, ?)";
        sqLiteDatabase.execSQL(sql, new String[]{nic, alarmaId + "", orden, imei});
    }

    /**
     * Maps every row of posibles_materiales to an Aporte.
     */
    public ArrayList<Aporte> getPosiblesMateriales(String os) {
        sqLiteDatabase = abrirEnModoLectura();
        ArrayList<Aporte> items = new ArrayList<>();
        String sql = "SELECT * FROM posibles_materiales";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                Aporte aporte = new Aporte(
                        cursor.getString(cursor.getColumnIndex("codarticulo")),
                        cursor.getString(cursor.getColumnIndex("referencia")),
                        cursor.getString(cursor.getColumnIndex("descripcion")),
                        cursor.getString(cursor.getColumnIndex("codigoucc")),
                        cursor.getString(cursor.getColumnIndex("codmarca")),
                        cursor.getString(cursor.getColumnIndex("marca")));
                items.add(aporte);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * True when the material code belongs to an action of the order. It checks the new-flow steps
     * first and then the regular steps, and both joins also need a description row in
     * open_desc_mi.
     */
    private boolean esElMaterialPermitidoPorElFlujo(String codigoMaterial, String os) {
        sqLiteDatabase = abrirEnModoLectura();
        String sql1 = "SELECT  DISTINCT open_mater_i.CO_ELEMENTO AS coducc, " +
                "open_desc_mi.DESC_ELEMENTO AS descripcion " +
                "FROM open_mater_i, openr_nuevoflujopasos, open_desc_mi " +
                " WHERE openr_nuevoflujopasos.NUM_OS=? " +
                " AND open_mater_i.CO_ACCEJE=openr_nuevoflujopasos.COD_AV " +
                " AND open_mater_i.CO_ELEMENTO=open_desc_mi.CO_ELEMENTO " +
                " AND open_mater_i.CO_ELEMENTO= ?";
        Cursor cursor1 = sqLiteDatabase.rawQuery(sql1, new String[]{os, codigoMaterial});
        if (cursor1.moveToFirst()) {
            cursor1.close();
            return true;
        }
        // Reached only when the first query found nothing, and that cursor has no close on this
        // path.
        String sql = "SELECT  DISTINCT open_mater_i.CO_ELEMENTO AS coducc, " +
                "open_desc_mi.DESC_ELEMENTO AS descripcion " +
                "FROM  open_mater_i, openr_pasos, open_desc_mi  " +
                " WHERE openr_pasos.NUM_OS=? " +
                "  AND open_mater_i.CO_ACCEJE=openr_pasos.COD_AV " +
                "  AND open_mater_i.CO_ELEMENTO=open_desc_mi.CO_ELEMENTO " +
                "  AND open_mater_i.CO_ELEMENTO=?";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{os, codigoMaterial});
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Returns null when no position is stored for the order.
     */
    public PosOrden getPosicion(String numeroOrden) {
        sqLiteDatabase = abrirEnModoLectura();
        Cursor cursor = sqLiteDatabase.rawQuery(
                "SELECT * FROM posicion_orden " +
                        "WHERE num_orden = ?",
                new String[]{numeroOrden}
        );
        PosOrden posOrden = null;
        if (cursor.moveToFirst()) {
            posOrden = new PosOrden(
                    cursor.getString(cursor.getColumnIndex("num_orden")),
                    cursor.getDouble(cursor.getColumnIndex("latitud")),
                    cursor.getDouble(cursor.getColumnIndex("longitud"))
            );
        }
        cursor.close();
        return posOrden;
    }

    /**
     * Returns every stored order position. Latitude and longitude are read as doubles.
     */
    public ArrayList<PosOrden> getPosicionesOrden() {
        sqLiteDatabase = abrirEnModoLectura();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM posicion_orden", null);
        ArrayList<PosOrden> listaPosiciones = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                listaPosiciones.add(new PosOrden(
                        cursor.getString(cursor.getColumnIndex("num_orden")),
                        cursor.getDouble(cursor.getColumnIndex("latitud")),
                        cursor.getDouble(cursor.getColumnIndex("longitud")))
                );
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listaPosiciones;
    }

    /**
     * Returns the first result of consultarIrregularidades, or null when nothing matches.
     */
    public Irregularidad consultarUnaIrregularidad(String where, String[] whereArgs) {
        ArrayList<Irregularidad> irregularidades = consultarIrregularidades(where, whereArgs);
        return irregularidades.isEmpty() ? null : irregularidades.get(0);
    }

    /**
     * With no filter, every irregularity row is returned.
     */
    public ArrayList<Irregularidad> consultarIrregularidades() {
        return consultarIrregularidades(null, null);
    }

    /**
     * Row mapping is left to Irregularidad.cursorToIrregularidad.
     */
    public ArrayList<Irregularidad> consultarIrregularidades(String selection, String[] selectionArgs) {
        sqLiteDatabase = abrirEnModoEscritura();
        Cursor cursor = sqLiteDatabase.query("irregularidades", null, selection, selectionArgs, null, null, null);
        ArrayList<Irregularidad> irregularidades = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Irregularidad irregularidad = Irregularidad.cursorToIrregularidad(cursor);
                irregularidades.add(irregularidad);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return irregularidades;
    }

    /**
     * Returns the NIC of every order row. Duplicates repeat, and the list follows the table's row
     * order.
     */
    public ArrayList<String> consultarNics() {
        sqLiteDatabase = abrirEnModoLectura();
        String query = "SELECT * FROM open_ordenes";
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);
        ArrayList<String> ordenes = new ArrayList<>();
        if (cursor.moveToFirst()) {
            // Loops until the cursor passes the last row, which visits the same rows as the
            // do-while form used elsewhere.
            while (!cursor.isAfterLast()) {
                String nic = cursor.getString(cursor.getColumnIndex("NIC"));
                ordenes.add(nic);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return ordenes;
    }

    /**
     * Returns null when the type id is unknown.
     */
    public TipoIrregularidad consultarUnTipoIrregularidad(int idIrregularidad) {
        sqLiteDatabase = abrirEnModoEscritura();
        Cursor cursor = sqLiteDatabase.rawQuery(
                "SELECT * FROM  irregularidades_tipo it  WHERE it.id = ? ",
                new String[]{
                        idIrregularidad + ""
                });
        TipoIrregularidad tipoIrregularidad = null;
        if (cursor.moveToFirst()) {
            tipoIrregularidad = TipoIrregularidad.cursorToTipoIrregularidad(cursor);
        }
        cursor.close();
        return tipoIrregularidad;
    }

    /**
     * Lists the types whose cod_irreg equals the given irregularity id. The joined row also
     * carries irregularidades columns when passed to the mapper.
     */
    public ArrayList<TipoIrregularidad> consultarTipoIrregularidadesDeUnaOrden(int idIrregularidad) {
        sqLiteDatabase = abrirEnModoEscritura();
        Cursor cursor = sqLiteDatabase.rawQuery(
                "SELECT * FROM irregularidades i, irregularidades_tipo it " +
                        " WHERE i.id = it.cod_irreg " +
                        " AND i.id = ? ",
                new String[]{
                        idIrregularidad + ""
                });
        ArrayList<TipoIrregularidad> tipoIrregularidades = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                TipoIrregularidad tipoIrregularidad = TipoIrregularidad.cursorToTipoIrregularidad(cursor);
                tipoIrregularidades.add(tipoIrregularidad);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tipoIrregularidades;
    }

    /**
     * Returns an empty Principal3 rather than null when the order has no row.
     */
    public Principal3 consultarPrincipal3(String numOrden) {
        sqLiteDatabase = abrirEnModoLectura();
        Cursor cursor = sqLiteDatabase.query("principal_3", null, "ca_orden = ?",
                new String[]{numOrden}, null, null, null);
        // This default is replaced only when a row is found.
        Principal3 principal3 = new Principal3();
        if (cursor.moveToFirst()) {
            principal3 = Principal3.cursorToPrincipal3(cursor);
        }
        cursor.close();
        return principal3;
    }

    /**
     * Returns the order's seals whose aparato is '0'. insertarSelloDiligenciado writes
     * caracteristicaId into that same column.
     */
    public ArrayList<Sello> consultarSellosEncontrados(String numOrden) {
        sqLiteDatabase = abrirEnModoLectura();
        String query = "SELECT * FROM principal_sellos2 " +
                " WHERE ca_orden = ? " +
                " AND aparato = ? ";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{numOrden, "0"});
        ArrayList<Sello> sellos = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                sellos.add(Sello.cursorToSello(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return sellos;
    }

    /**
     * Removes every principal_sellos2 row of the order, whatever its aparato value.
     */
    public void limpiarSellosEncontrados(String numOrden) {
        sqLiteDatabase = abrirEnModoEscritura();
        sqLiteDatabase.delete("principal_sellos2", "ca_orden = ?", new String[]{numOrden});
    }

    /**
     * Stores the seal's own values plus aparato set to caracteristicaId, and returns the rowid or
     * -1.
     */
    public long insertarSelloDiligenciado(Sello diligenciado, int caracteristicaId) {
        sqLiteDatabase = abrirEnModoEscritura();
        ContentValues values = diligenciado.toContentValues();
        values.put("aparato", caracteristicaId);
        return sqLiteDatabase.insert("principal_sellos2", null, values);
    }

    /**
     * Always inserts a new row. actualizarPrincipal3 updates the existing row instead when there
     * is one.
     */
    public long insertarPrincipal3(Principal3 principal3) {
        sqLiteDatabase = abrirEnModoEscritura();
        return sqLiteDatabase.insert("principal_3", null, principal3.toContentValues());
    }

    /**
     * Update first, then insert when no row matched. The return value is the update count (1 for
     * one row) or the new rowid from the insert.
     */
    public long actualizarPrincipal3(Principal3 principal3, String numOrden) {
        sqLiteDatabase = abrirEnModoEscritura();
        long filasAfectadas = sqLiteDatabase.update("principal_3", principal3.toContentValues(), "ca_orden = ?", new String[]{numOrden});
        // Zero rows updated means the order has no principal_3 row yet, so the same values are
        // inserted.
        if (filasAfectadas <= 0)
            filasAfectadas = sqLiteDatabase.insert("principal_3", null, principal3.toContentValues());
        return filasAfectadas;
    }

    /**
     * A partial update without the insert fallback. Returns 0 when the order has no row.
     */
    public long actualizarPrincipal3(ContentValues contentValues, String numOrden) {
        sqLiteDatabase = abrirEnModoEscritura();
        return sqLiteDatabase.update("principal_3", contentValues, "ca_orden = ?", new String[]{numOrden});
    }

    /**
     * Returns null when the order has no mechanical-test row.
     */
    public PrincipalPruebasMec consultarPrincipalPruebasMec(String numOrden) {
        sqLiteDatabase = abrirEnModoLectura();
        Cursor cursor = sqLiteDatabase.query("principal_pruebasmec", null, "ca_orden = ?", new String[]{numOrden},
                null, null, null);
        PrincipalPruebasMec pruebasMec = null;
        if (cursor.moveToFirst()) {
            pruebasMec = PrincipalPruebasMec.cursoToPrincipalPruebasMec(cursor);
        }
        cursor.close();
        return pruebasMec;
    }

    /**
     * Deletes the order's mechanical-test rows.
     */
    public void limpiarPruebasMec(String numOrden) {
        sqLiteDatabase = abrirEnModoEscritura();
        sqLiteDatabase.delete("principal_pruebasmec", "ca_orden = ?", new String[]{numOrden});
    }

    /**
     * Always inserts, so replacing the order's values takes a call to limpiarPruebasMec first.
     */
    public void insertarPruebasMec(PrincipalPruebasMec principalPruebasMec, String numOrden) {
        sqLiteDatabase = abrirEnModoEscritura();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ca_orden", numOrden);
        contentValues.put("cn", principalPruebasMec.getCn());
        contentValues.put("cfn", principalPruebasMec.getCfn());
        contentValues.put("vnt", principalPruebasMec.getVnt());
        contentValues.put("vrs", principalPruebasMec.getVrs());
        contentValues.put("vst", principalPruebasMec.getVst());
        contentValues.put("vrt", principalPruebasMec.getVrt());
        sqLiteDatabase.insert("principal_pruebasmec", null, contentValues);
    }

    /**
     * Deletes every test row of the order, across all of the id groups below.
     */
    public void limpiarPruebas(String numOrden) {
        sqLiteDatabase = abrirEnModoEscritura();
        sqLiteDatabase.delete("principal_pruebas", "ca_orden = ?", new String[]{numOrden});
    }

    /**
     * Each category below passes a fixed, parenthesised set of id_prueba values to the private
     * consultarPruebas overload. This one uses 4, 6, 11 and 26.
     */
    public ArrayList<PruebasRST> consultarPruebasPorAlta(String numOrden) {
        sqLiteDatabase = abrirEnModoLectura();
        return consultarPruebas("(4,6,11,26)", numOrden);
    }

    public ArrayList<PruebasRST> consultarPruebasCargas(String numOrden) {
        sqLiteDatabase = abrirEnModoLectura();
        return consultarPruebas("(1,2,3)", numOrden);
    }

    public ArrayList<PruebasRST> consultarPruebasBaja(String numOrden) {
        sqLiteDatabase = abrirEnModoLectura();
        return consultarPruebas("(13,14,28)", numOrden);
    }

    public ArrayList<PruebasRST> consultarPruebasDosificacion(String numOrden) {
        sqLiteDatabase = abrirEnModoLectura();
        return consultarPruebas("(19,20,21,22,24)", numOrden);
    }

    /**
     * Looks a test up by id_prueba alone, with no order filter, and returns the first match or
     * null.
     */
    public PruebasRST consultarPruebaPorId(int idPrueba) {
        return consultarUnaPrueba("id_prueba = ?", new String[]{idPrueba + ""});
    }

    /**
     * Returns the first result of consultarPruebas, or null when nothing matches.
     */
    public PruebasRST consultarUnaPrueba(String where, String[] whereArgs) {
        ArrayList<PruebasRST> pruebasRST = consultarPruebas(where, whereArgs);
        return pruebasRST.isEmpty() ? null : pruebasRST.get(0);
    }

    /**
     * A general filter over principal_pruebas. Rows get the same phase setup as the category
     * queries.
     */
    public ArrayList<PruebasRST> consultarPruebas(String where, String[] whereArgs) {
        sqLiteDatabase = abrirEnModoLectura();
        Cursor cursor = sqLiteDatabase.query("principal_pruebas", null, where, whereArgs,
                null, null, null);
        ArrayList<PruebasRST> pruebasRST = cursorToPruebasRTS(cursor);
        cursor.close();
        return pruebasRST;
    }

    /**
     * ids must be a parenthesised list such as '(1,2,3)'. It is joined into the IN clause, while
     * the order number is bound.
     */
    private ArrayList<PruebasRST> consultarPruebas(String ids, String numOrden) {
        sqLiteDatabase = abrirEnModoLectura();
        Cursor cursor = sqLiteDatabase.rawQuery(
                "SELECT * FROM principal_pruebas " +
                        " WHERE id_prueba IN " + ids +
                        " AND ca_orden = ? ",
                new String[]{numOrden}
        );
        ArrayList<PruebasRST> pruebasRST = cursorToPruebasRTS(cursor);
        cursor.close();
        return pruebasRST;
    }

    /**
     * Returns distinct rows of action code, liquidable flag and description, ordered by
     * description descending.
     */
    public ArrayList<OpenOsaccionFlujo> consultarOpenOsaccionsFlujo(String where, String[] whereArgs) {
        sqLiteDatabase = abrirEnModoLectura();
        Cursor cursor = sqLiteDatabase.query(true, "open_osaccionflujo",
                new String[]{"CO_ACCEJE", "IND_LIQUIDABLE", "DESC_COD"}, where, whereArgs, null, null,
                "DESC_COD DESC", null);
        ArrayList<OpenOsaccionFlujo> osaccionFlujos = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                OpenOsaccionFlujo openOsaccionFlujo = OpenOsaccionFlujo.cursorToOpenOsaccionFlujo(cursor);
                osaccionFlujos.add(openOsaccionFlujo);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return osaccionFlujos;
    }

    /**
     * Same query shape as consultarOpenOsaccionsFlujo, run against open_osaccion.
     */
    public ArrayList<OpenOsaccion> consultarOpenOsaccions(String where, String[] whereArgs) {
        sqLiteDatabase = abrirEnModoLectura();
        Cursor cursor = sqLiteDatabase.query(true, "open_osaccion",
                new String[]{"CO_ACCEJE", "IND_LIQUIDABLE", "DESC_COD"}, where, whereArgs, null, null,
                "DESC_COD DESC", null);
        ArrayList<OpenOsaccion> osaccions = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                OpenOsaccion openOsaccion = OpenOsaccion.cursorToOpenOsaccion(cursor);
                osaccions.add(openOsaccion);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return osaccions;
    }

    /**
     * Like consultarOpenOsaccions, but keeps only the codes 'AV010' and 'AV168' after reading all
     * matches.
     */
    public ArrayList<OpenOsaccion> consultarOpenOsaccionsOnlyTwo(String where, String[] whereArgs) {
        sqLiteDatabase = abrirEnModoLectura();
        Cursor cursor = sqLiteDatabase.query(true, "open_osaccion",
                new String[]{"CO_ACCEJE", "IND_LIQUIDABLE", "DESC_COD"}, where, whereArgs, null, null,
                "DESC_COD DESC", null);
        ArrayList<OpenOsaccion> osaccions = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                OpenOsaccion openOsaccion = OpenOsaccion.cursorToOpenOsaccion(cursor);
                // The filter runs in Java, so every matching row is still read from the cursor.
                if (openOsaccion.getCO_ACCEJE().equals("AV010") || openOsaccion.getCO_ACCEJE().equals("AV168"))
                    osaccions.add(openOsaccion);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return osaccions;
    }

    /**
     * Returns null when the order has no low-voltage test row.
     */
    public PrincipalPruebasBaja consultarPrincipalPruebasBaja(String numOrden) {
        sqLiteDatabase = abrirEnModoLectura();
        Cursor cursor = sqLiteDatabase.query("principal_pruebas_baja", null, "ca_orden = ?",
                new String[]{numOrden}, null, null, null);
        PrincipalPruebasBaja pruebasBaja = null;
        if (cursor.moveToFirst()) {
            pruebasBaja = PrincipalPruebasBaja.cursorToPrincipalPruebasBaja(cursor);
        }
        cursor.close();
        return pruebasBaja;
    }

    /**
     * Maps rows to PruebasRST and leaves the cursor open for the caller to close.
     */
    private ArrayList<PruebasRST> cursorToPruebasRTS(Cursor cursor) {
        ArrayList<PruebasRST> pruebasRST = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                PruebasRST prueba = new PruebasRST();
                prueba.setId(cursor.getInt(cursor.getColumnIndex("id_prueba")));
                prueba.setValorEdtR(cursor.getString(cursor.getColumnIndex("r")));
                prueba.setValorEdtS(cursor.getString(cursor.getColumnIndex("s")));
                prueba.setValorEdtT(cursor.getString(cursor.getColumnIndex("t")));
                // Ids 11, 19, 20, 24 and 25 set fases to 4 and ask only for R. Ids 21 and 22 do
                // the same and also limit R to 9 characters. Any other id keeps the PruebasRST
                // defaults.
                switch (prueba.getId()) {
                    case 11:
                    case 24:
                    case 25:
                    case 19:
                    case 20: {
                        prueba.setFases(4);
                        prueba.setPedirR(true);
                        prueba.setPedirS(false);
                        prueba.setPedirT(false);
                        break;
                    }
                    case 21:
                    case 22: {
                        prueba.setFases(4);
                        prueba.setPedirR(true);
                        prueba.setPedirS(false);
                        prueba.setPedirT(false);
                        prueba.setMaxLengthR(9);
                        break;
                    }
                }
                pruebasRST.add(prueba);
            } while (cursor.moveToNext());
        }
        return pruebasRST;
    }

    /**
     * Inserts one principal_pruebas row per test. Existing rows are not replaced, so
     * limpiarPruebas has to run first to avoid duplicates.
     */
    public void insertarPruebas(ArrayList<PruebasRST> pruebas, String numOrden, int fases) {
        sqLiteDatabase = abrirEnModoEscritura();
        for (PruebasRST prueba : pruebas) {
            ContentValues values = new ContentValues();
            values.put("id_prueba", prueba.getId());
            values.put("ca_orden", numOrden);

            // R is stored when fases is 0 or at least 1, S when fases is 0 or at least 2, and T
            // only when fases is 0 or exactly 3. Under fases 2, R '5', S '0' and T '7' store r
            // '5', s '' and t '', and fases 4 keeps R and S but empties T.
            final int TRIF = 0;
            // Con fases = 0 se guardan las tres fases; si no, solo las primeras "fases"

            //  CASO R
            if (fases == TRIF || fases >= 1) {
                // A value of '0' is stored as an empty string, so a zero entered on screen and an
                // untouched field look the same in the table.
                values.put("r", prueba.getValorEdtR().equals("0") ? "" : prueba.getValorEdtR());
            } else if (fases == TRIF || fases < 1) {
                values.put("r", "");
            }

            //  CASO S
            if (fases == TRIF || fases >= 2)
                values.put("s", prueba.getValorEdtS().equals("0") ? "" : prueba.getValorEdtS());
            else if (fases == TRIF || fases < 2)
                values.put("s", "");

            //  CASO T
            if (fases == TRIF || fases == 3)
                values.put("t", prueba.getValorEdtT().equals("0") ? "" : prueba.getValorEdtT());
            else if (fases == TRIF || fases != 3)
                values.put("t", "");

            // One insert per test, with no transaction around the loop.
            sqLiteDatabase.insert("principal_pruebas", null, values);
        }
    }

    /**
     * Joins irregularity types to a petition's chosen irregularities and copies each link's
     * observation onto the type.
     */
    public ArrayList<TipoIrregularidad> consultarTipoIrregularidadesDePeticion(int idPeticion) {
        sqLiteDatabase = abrirEnModoLectura();
        Cursor cursor = sqLiteDatabase.rawQuery(
                "SELECT it.*, poi.observacion " +
                        "  FROM irregularidades_tipo it, peticion_orden_irregularidad poi " +
                        " WHERE it.id = poi.id_tipo_irregularidad " +
                        " AND poi.id_peticion = ?",
                new String[]{
                        idPeticion + ""
                });
        ArrayList<TipoIrregularidad> tipoIrregularidades = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                TipoIrregularidad tipoIrregularidad = TipoIrregularidad.cursorToTipoIrregularidad(cursor);
                tipoIrregularidad.setObservacion(cursor.getString(cursor.getColumnIndex("observacion")));
                tipoIrregularidades.add(tipoIrregularidad);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tipoIrregularidades;
    }

    /**
     * Same mapping as the petition version, but reads the types recorded for an order in
     * principal_irregularidades.
     */
    public ArrayList<TipoIrregularidad> consultarTipoIrregularidadesDeUnaOrden(String orden) {
        sqLiteDatabase = abrirEnModoLectura();
        Cursor cursor = sqLiteDatabase.rawQuery(
                "SELECT it.*, pi.observacion " +
                        "  FROM irregularidades_tipo it, principal_irregularidades pi " +
                        " WHERE it.id = pi.codigo_irreg " +
                        " AND pi.numorden = ?",
                new String[]{orden});
        ArrayList<TipoIrregularidad> tipoIrregularidades = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                TipoIrregularidad tipoIrregularidad = TipoIrregularidad.cursorToTipoIrregularidad(cursor);
                tipoIrregularidad.setObservacion(cursor.getString(cursor.getColumnIndex("observacion")));
                tipoIrregularidades.add(tipoIrregularidad);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return tipoIrregularidades;
    }

    /**
     * Inserts the petition first, so its new rowid can be written into each linked irregularity
     * type before those links are inserted. Returns that rowid.
     */
    public long insertarPeticionOrden(PeticionOrden peticionOrden) {
        sqLiteDatabase = abrirEnModoEscritura();
        long idPeticion = sqLiteDatabase.insert("peticiones_ordenes", null, peticionOrden.toContentValues());
        // The rowid is cast to int when stored on each type.
        for (TipoIrregularidad tipoIrregularidad : peticionOrden.getTipoIrregularidades()) {
            tipoIrregularidad.setIdPeticion((int) idPeticion);
            sqLiteDatabase.insert("peticion_orden_irregularidad", null, tipoIrregularidad.toContentValues());
        }
        return idPeticion;
    }

    public PeticionOrden consultarUnaPeticionesDeOrden(String where, String[] whereArgs) {
        ArrayList<PeticionOrden> ordenes = consultarPeticionesDeOrden(where, whereArgs);
        return ordenes.isEmpty() ? null : ordenes.get(0);
    }

    public ArrayList<PeticionOrden> consultarPeticionesDeOrden() {
        return consultarPeticionesDeOrden(null, null);
    }

    /**
     * Returns every matching petition, mapped by PeticionOrden.cursorToPeticionOrden.
     */
    public ArrayList<PeticionOrden> consultarPeticionesDeOrden(String where, String[] whereArgs) {
        sqLiteDatabase = abrirEnModoLectura();
        Cursor cursor = sqLiteDatabase.query("peticiones_ordenes", null, where, whereArgs, null, null, null);
        ArrayList<PeticionOrden> peticionOrdenes = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                PeticionOrden peticionOrden = PeticionOrden.cursorToPeticionOrden(cursor);
                peticionOrdenes.add(peticionOrden);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return peticionOrdenes;
    }


    /**
     * Each petition's estado, order and analyst observation are written by
     * actualizarEstadoPeticion, which takes the writable handle again on every call.
     */
    public void actualizarEstadoPeticiones(ArrayList<PeticionOrden> ordenes) {
        sqLiteDatabase = abrirEnModoEscritura();
        for (PeticionOrden peticionOrden : ordenes) {
            actualizarEstadoPeticion(
                    peticionOrden.getIdServer(),
                    peticionOrden.getEstado(),
                    peticionOrden.getOrden(),
                    peticionOrden.getObservacionDeAnalista()
            );
        }
    }

    /**
     * Rows are matched on id_server, not on the local row id, so a petition without that server id
     * is left unchanged.
     */
    public void actualizarEstadoPeticion(int idPeticion, int nuevoEstado, String orden, String observacionDeAnalista) {
        sqLiteDatabase = abrirEnModoEscritura();
        ContentValues cv = new ContentValues();
        cv.put("orden", orden);
        cv.put("estado", nuevoEstado);
        cv.put("observacion_de_analista", observacionDeAnalista);
        sqLiteDatabase.update("peticiones_ordenes", cv, "id_server = ?", new String[]{idPeticion + ""});
    }

    /**
     * Returns 'id:estado' pairs joined by commas, such as '15:1,16:0', or an empty string when
     * there are no petitions.
     */
    public String getPeticionesConEstadoEnCadena() {
        sqLiteDatabase = abrirEnModoLectura();
        String cadena = "";
        Cursor cursor = sqLiteDatabase.query("peticiones_ordenes", new String[]{"id_server", "estado"}, null, null, null, null, null);
        StringBuilder sb = new StringBuilder("");
        if (cursor.moveToFirst()) {
            do {
                sb.append(cursor.getInt(cursor.getColumnIndex("id_server")));
                sb.append(":");
                sb.append(cursor.getInt(cursor.getColumnIndex("estado")));
                sb.append(",");
            } while (cursor.moveToNext());
            // Inside this branch at least one pair was appended, so the length check passes and
            // the last comma is dropped.
            cadena = sb.toString().length() > 0 ? sb.toString().substring(0, sb.toString().length() - 1) : sb.toString();
        }
        cursor.close();
        return cadena;
    }

    /**
     * Lists the articles present in articuloscliente, sorted by description, each with the first
     * quantity stored for its code. An article whose quantity lookup returns no row is skipped.
     */
    public ArrayList<Material> queryMaterials() {
        sqLiteDatabase = abrirEnModoEscritura();
        ArrayList<Material> materials = new ArrayList<>();
        String query = "SELECT * FROM articulos WHERE codarticulo in " +
                "(SELECT codigo_material FROM articuloscliente) ORDER BY descripcion ASC";
        Cursor cursor = realizarQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                // One quantity query runs for each article, bound by codarticulo, and each cursor
                // is closed before the next row.
                Cursor cursorCantidad = realizarQuery(
                        "SELECT cantidad_material FROM articuloscliente WHERE codigo_material = ? LIMIT 1",
                        new String[]{cursor.getString(cursor.getColumnIndex("codarticulo"))}
                );
                if (cursorCantidad.moveToFirst()) {
                    materials.add(new Material(
                            cursor.getString(cursor.getColumnIndex("descripcion")),
                            cursor.getInt(cursor.getColumnIndex("referencia")),
                            cursorCantidad.getInt(cursorCantidad.getColumnIndex("cantidad_material")),
                            cursor.getInt(cursor.getColumnIndex("codubicacion"))
                    ));
                }
                cursorCantidad.close();
            } while (cursor.moveToNext());
        }
        cursor.close();
        return materials;
    }

    /**
     * Stamps the device's local date and time, then appends a row with the class, function and
     * message to logger.
     */
    public void insertarLog(String clase, String funcion, String logger) {
        sqLiteDatabase = abrirEnModoEscritura();
        ContentValues cv = new ContentValues();
        String fecha = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        String hora = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        cv.put("fecha", fecha);
        cv.put("hora", hora);
        cv.put("clase", clase);
        cv.put("funcion", funcion);
        cv.put("log", logger);
        sqLiteDatabase.insert("logger", null, cv);
    }
}
