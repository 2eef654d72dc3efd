/*
 * Checks AppDbManager rules that depend on the contents of several tables: which images are picked
 * for sending, how order states move, and which tables each deletion empties. Each test writes
 * fixtures straight into the shared AppDbOpenHelper database, calls AppDbManager, and counts rows
 * with contar. The table lists pair a table with its order column as "table:column". llenar
 * inserts one row per entry for an order and comprobarBorrado counts them back, so the same lists
 * drive both setup and checks. listasDeLaSincronizacion reads SyncDatosLoginIntentService's source
 * to compare its table list with the schema.
 */
package sas.sipremcol.co.conpes.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sas.sipremcol.co.conpes.modelos.imagenes.Imagen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Reglas sobre las que descansan las llamadas: el filtro de imagenes por enviar, los cambios de
 * estado y las listas de borrado.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDbManagerReglasTest {

    // Tablas que las dos listas de borrado por orden limpian, con su columna de orden
    private static final String[] POR_ORDEN = {"series:orden", "dato_manoobra:do_orden", "dato_material:dm_orden",
            "dato_material_ret:dm_orden", "openr_anomalia:NUM_OS", "openr_conapanu:NUM_OS", "openr_lectuapa:NUM_OS",
            "openr_nuevoapa:NUM_OS", "openr_nuevoflujopasos:NUM_OS", "openr_observa:NUM_OS", "openr_precirel:NUM_OS",
            "openr_resulord:NUM_OS", "openr_sconstr:NUM_OS", "openr_tipopago:NUM_OS", "openr_visita:NUM_OS",
            "principal:ca_orden", "principal_2:ca_orden", "principal_censo_datos:ca_orden", "principal_control:ca_orden",
            "principal_encuesta:ca_orden", "principal_normal:ca_orden", "principal_nuevo_medidor:ca_orden",
            "principal_pruebas_alta:ca_orden", "principal_pruebas_baja:ca_orden", "principal_sellos:ca_orden",
            "openr_pasos:NUM_OS", "open_ordenes:NUM_OS", "open_datosum:NIC"};
    /**
     * Tables that eliminarOrdenesEstado5y6 is expected to clear in addition to POR_ORDEN.
     */
    private static final String[] SOLO_ESTADO_5Y6 = {"clave_orden:num_orden", "persona_atiende:num_orden"};
    /**
     * A table that eliminarTablasSegunOrden is expected to clear in addition to POR_ORDEN.
     */
    private static final String[] SOLO_SEGUN_ORDEN = {"ordenes:orden"};

    private final Context context = RuntimeEnvironment.getApplication();
    private AppDbManager db;
    /**
     * Raw writable database, used to insert fixtures without going through AppDbManager.
     */
    private SQLiteDatabase base;

    @Before
    public void setUp() {
        db = new AppDbManager(context);
        base = AppDbOpenHelper.getInstance(context).getWritableDatabase();
    }

    private int contar(String tabla, String where) {
        // The query is built by concatenation, so where must be a complete SQL condition with
        // quoted literals; a null where counts the whole table.
        Cursor c = db.realizarQuery("SELECT COUNT(*) FROM " + tabla + (where == null ? "" : " WHERE " + where), null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private void imagen(String nombre, String ruta, String estado, String orden) {
        // Every image gets type "5" and empty extra fields; only name, path, state and order vary
        // between calls.
        new Imagen(db, nombre, "5", ruta, "", estado, "", "", orden).insertarImagen();
    }

    @Test
    public void imagenesParaEnviar() throws Exception {
        // A real file is needed so that A keeps no_enviada instead of being read as ruta_nula.
        File existe = new File(context.getFilesDir(), "a.jpg");
        assertTrue(existe.createNewFile());
        base.execSQL("INSERT INTO conpes_prinest VALUES ('C1', 3), ('C2', 3)");
        base.execSQL("INSERT INTO ordenes VALUES ('N1', 3)");
        imagen("A", existe.getPath(), "no_enviada", "X");
        imagen("A repetida", existe.getPath(), "no_enviada", "X");
        imagen("B", "/falta/b.jpg", "no_enviada", "Y");
        imagen("C", "/falta/c.jpg", "ruta_nula", "C1");
        imagen("D", "/falta/d.jpg", "ruta_nula", "Z");
        imagen("E", "/falta/e.jpg", "enviada", "Z");
        imagen("F", "/falta/f.jpg", "enviada", "N1");
        imagen("G", "/falta/g.jpg", "ruta_nula", "C2");

        ArrayList<Imagen> imagenes = db.getImagenesParaEnviar();
        assertEquals(4, imagenes.size());
        // Las filas de una misma ruta salen una vez
        assertTrue(imagenes.get(0).getNombre().startsWith("A"));
        assertEquals("no_enviada", imagenes.get(0).getEstado());
        // El estado se toma de si el archivo existe
        assertEquals("B", imagenes.get(1).getNombre());
        assertEquals("ruta_nula", imagenes.get(1).getEstado());
        // Sin ruta solo las de las ordenes listas para enviar; una ya enviada no vuelve
        assertEquals("C", imagenes.get(2).getNombre());
        assertEquals("G", imagenes.get(3).getNombre());
    }

    @Test
    public void cambiosDeEstado() {
        base.execSQL("INSERT INTO open_ordenes (NUM_OS, ESTADO2) VALUES ('100', 3), ('200', 6)");
        assertEquals("100", db.getNumOrdenesEnCadena());
        db.cambiarEstadoATodasLasOrdenes(1);
        assertEquals("100,200", db.getNumOrdenesEnCadena());
        assertEquals(0, db.getCantidadOrdenesEstado3());

        // A conpes order is ready only once its state reaches 3, while C2, inserted at 3, is ready
        // at once. A pending image on C1 then makes C2 the first entry.
        base.execSQL("INSERT INTO conpes_prinest VALUES ('C1', 1)");
        base.execSQL("INSERT INTO conpes_principal (num_orden, acta) VALUES ('C1', 'A1')");
        assertEquals(0, db.getOrdenesConpesListasParaEnviar().size());
        db.changeStateConpesOrder("C1", 3);
        assertEquals(1, db.getOrdenesConpesListasParaEnviar().size());
        base.execSQL("INSERT INTO conpes_prinest VALUES ('C2', 3)");
        base.execSQL("INSERT INTO conpes_principal (num_orden, acta) VALUES ('C2', 'A2')");
        assertEquals(2, db.getOrdenesConpesListasParaEnviar().size());
        imagen("C", "/falta/c.jpg", "no_enviada", "C1");
        assertEquals("C2", db.getOrdenesConpesListasParaEnviar().get(0).getNumOrden());
    }

    /**
     * Inserts the order's row into every listed table, giving NIC columns nic and all other
     * columns the order number. It then sets state, lot and IND_AV on rows the loop just created,
     * and those UPDATEs find rows only because POR_ORDEN holds open_ordenes, open_datosum and
     * openr_pasos.
     */
    private void llenar(String orden, String nic, int estado, String[]... listas) {
        for (String[] lista : listas) {
            for (String s : lista) {
                String[] t = s.split(":");
                base.execSQL("INSERT INTO " + t[0] + " (" + t[1] + ") VALUES (?)", new String[]{t[1].equals("NIC") ? nic : orden});
            }
        }
        base.execSQL("UPDATE open_ordenes SET NIC = ?, NUM_LOTE = 'L1', ESTADO2 = ? WHERE NUM_OS = ?", new Object[]{nic, estado, orden});
        base.execSQL("UPDATE open_datosum SET NUM_LOTE = 'L1' WHERE NIC = ?", new String[]{nic});
        base.execSQL("UPDATE openr_pasos SET IND_AV = '1' WHERE NUM_OS = ?", new String[]{orden});
    }

    /**
     * Expects quedan rows per table for the order. NIC columns are matched with "N" plus the
     * order, so callers must pass nic to llenar in that form.
     */
    private void comprobarBorrado(String orden, int quedan, String[]... listas) {
        for (String[] lista : listas) {
            for (String s : lista) {
                String[] t = s.split(":");
                String valor = t[1].equals("NIC") ? "N" + orden : orden;
                assertEquals(s + " de " + orden, quedan, contar(t[0], t[1] + " = '" + valor + "'"));
            }
        }
    }

    @Test
    public void borraLasOrdenesEnEstado5y6() {
        llenar("100", "N100", 5, POR_ORDEN, SOLO_ESTADO_5Y6);
        llenar("200", "N200", 2, POR_ORDEN, SOLO_ESTADO_5Y6);

        db.eliminarOrdenesEstado5y6();

        comprobarBorrado("100", 0, POR_ORDEN, SOLO_ESTADO_5Y6);
        comprobarBorrado("200", 1, POR_ORDEN, SOLO_ESTADO_5Y6);
    }

    @Test
    public void borraLasTablasDeUnaOrden() {
        llenar("100", "N100", 3, POR_ORDEN, SOLO_SEGUN_ORDEN);
        llenar("200", "N200", 3, POR_ORDEN, SOLO_SEGUN_ORDEN);
        base.execSQL("INSERT INTO articuloscliente (codigo_material, cantidad_material) VALUES (5, 10)");

        db.eliminarTablasSegunOrden("100");

        comprobarBorrado("100", 0, POR_ORDEN, SOLO_SEGUN_ORDEN);
        comprobarBorrado("200", 1, POR_ORDEN, SOLO_SEGUN_ORDEN);
        assertEquals(0, contar("articuloscliente", null));
    }

    @Test
    public void limpiarTodaLaBaseDeDatosVaciaLasTablasDeResultados() {
        llenar("100", "N100", 3, POR_ORDEN);

        db.limpiarTodaLaBaseDeDatos();

        for (String s : POR_ORDEN) {
            String tabla = s.split(":")[0];
            // && binds tighter than ||, so the openr_pasos exclusion applies only to the openr_
            // test.
            boolean esDeResultados = tabla.startsWith("openr_") && !tabla.equals("openr_pasos")
                    || tabla.startsWith("principal") || tabla.startsWith("dato_");
            assertEquals(tabla, esDeResultados ? 0 : 1, contar(tabla, null));
        }
    }

    /**
     * Reads the source relative to the working directory and takes the first "nombre = {...}"
     * initializer. The match stops at the first "}", and only quoted names made of word characters
     * are returned.
     */
    private List<String> listaDeLaSincronizacion(String nombre) throws Exception {
        String fuente = new String(Files.readAllBytes(Paths.get(
                "src/main/java/sas/sipremcol/co/conpes/services/intentservices/SyncDatosLoginIntentService.java")), "UTF-8");
        Matcher bloque = Pattern.compile(nombre + " = \\{([^}]*)\\}").matcher(fuente);
        assertTrue(bloque.find());
        List<String> tablas = new ArrayList<>();
        Matcher m = Pattern.compile("\"(\\w+)\"").matcher(bloque.group(1));
        while (m.find()) tablas.add(m.group(1));
        return tablas;
    }

    @Test
    public void listasDeLaSincronizacion() throws Exception {
        // Cada tabla cuyo autoincrement se reinicia lo tiene, y el reinicio vuelve a empezar en 1
        for (String tabla : listaDeLaSincronizacion("tablasReiniciarAutoincrement")) {
            assertEquals(tabla, 1, contar("sqlite_master", "name = '" + tabla + "' AND sql LIKE '%AUTOINCREMENT%'"));
        }
        imagen("A", "/a.jpg", "enviada", "1");
        imagen("B", "/b.jpg", "enviada", "1");
        db.ejecutarDelete("imagenes");
        db.ejecutarSQL("UPDATE SQLITE_SEQUENCE SET seq=0 WHERE  name='imagenes'", null);
        imagen("C", "/c.jpg", "no_enviada", "1");
        assertEquals(1, contar("imagenes", "id = 1"));
        assertEquals(1, contar("imagenes", null));
    }
}
