/*
 * Seeds logged-in user 101, current order 500 with NIC-9 and lot L1, and the code and type
 * description tables, then exercises Paso5Activity, the new-meter step. The tests load a stored
 * meter into the form, refuse to save with an empty reading or an unfilled seal, and show the seal
 * results returned by DiligenciarSelloActivity. A full save stores the meter, reading, seals and
 * photos and then opens Paso6. Seals are filled by actually running DiligenciarSelloActivity on
 * the intent Paso5 started and handing its result back. With no stored new meter, Paso5 goes
 * straight to Paso6.
 */
package sas.sipremcol.co.conpes.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.utilidades.Constantes;
import sas.sipremcol.co.conpes.database.AppDbManager;
import sas.sipremcol.co.conpes.utilidades.ManagerLogin;
import sas.sipremcol.co.conpes.utilidades.ManagerOrden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Paso5ActivityTest {

    /**
     * A fixed photo modification time; the saved image row's fecha_guardada must equal this
     * instant, formatted, which ties the saved date to the file's timestamp.
     */
    private static final long FECHA_FOTO = 1700000000000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private AppDbManager db;

    @Before
    public void setUp() throws Exception {
        db = new AppDbManager(context);
        // Login and current order give the activity user 101 and order 500, matching the USUARIO
        // and NUM_OS of the order row below.
        ManagerLogin.insertarLogin(context, "101", "clave", "2026-12-16", "08:00:00", "imei", "EMP");
        ManagerOrden.setOrden(context, "500");
        sql("INSERT INTO open_ordenes (NUM_OS, NUM_LOTE, NIC, USUARIO, ESTADO2, TIP_OS) VALUES (?,?,?,?,?,?)", "500", "L1", "NIC-9", "101", "2", "TO1");
        sql("INSERT INTO open_datosum (NIC, NUM_LOTE) VALUES (?,?)", "NIC-9", "L1");
        // Codes are stored with descriptions, because the form spinners show descriptions, e.g.
        // MC02 appears as "Marca B".
        String[][] codigos = {{"MC01", "Marca A"}, {"MC02", "Marca B"}, {"PA01", "Empresa"}, {"PA02", "Cliente"}};
        for (String[] c : codigos) sql("INSERT INTO open_codigos (COD, DESC_COD) VALUES (?,?)", c);
        String[][] tipos = {{"TA01", "Electronico"}, {"TA02", "Mecanico"}, {"CO01", "Activa"}, {"CO02", "Reactiva"},
                {"FA01", "Monofasico"}, {"TT01", "120V"}, {"AP01", "5-60A"}, {"RE01", "Sin regulador"},
                {"MA01", "Policarbonato"}, {"RF01", "Residencial"}};
        for (String[] t : tipos) sql("INSERT INTO open_tipos (TIPO, DESC_TIPO) VALUES (?,?)", t);
    }

    /**
     * The varargs parameter also accepts a String[] row directly, as the seeding loops pass it.
     */
    private void sql(String sql, String... args) {
        db.ejecutarSQL(sql, args);
    }

    /**
     * Returns the first column of the first row, or null when the query finds nothing, and always
     * closes the cursor.
     */
    private String valor(String sql, String... args) {
        Cursor c = db.realizarQuery(sql, args);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    private void insertarMedidor() {
        // Stores meter MED-1 for order 500, with codes chosen to differ from the first spinner
        // entries, so the asserts can tell loaded values from defaults.
        sql("INSERT INTO openr_nuevoapa (NUM_OS, NUM_APA, CO_MARCA, TIP_APA, PROP_APA, AOL_APA, TIP_FASE, TIP_TENSION, TIP_INTENSIDAD, CONS_APARAT, TIPO_REGULADOR, LONGITUD_CONEXION, TIPO_MATERIAL, TIPO_NATURALEZA, DIAMETRO) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                "500", "MED-1", "MC02", "TA02", "PA02", "AOL-1", "FA01", "TT01", "AP01", "1.5", "RE01", "3", "MA01", "RF01", "10");
        // Reading 1234 and 5 wheels are what the form must show; tests that skip insertarMedidor
        // get the no-new-meter path.
        sql("INSERT INTO openr_conapanu (NUM_OS, TIP_CSMO, NUM_RUEDAS, COEF_PERDIDAS, LECTURA) VALUES (?,?,?,?,?)", "500", "CO02", "5", "0.9", "1234");
        sql("INSERT INTO principal_nuevo_medidor (ca_orden) VALUES (?)", "500");
    }

    private Paso5Activity abrirPaso5() {
        return Robolectric.buildActivity(Paso5Activity.class).setup().get();
    }

    private String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String seleccion(Activity a, int id) {
        return (String) ((Spinner) a.findViewById(id)).getSelectedItem();
    }

    /**
     * Llena el sello con DiligenciarSelloActivity (con foto si se pide) y entrega su resultado a Paso5.
     */
    private void diligenciar(Paso5Activity paso5, int boton, int estado, boolean foto) throws Exception {
        paso5.findViewById(boton).performClick();
        // Paso5 starts the seal form for a result; building the form from that same intent gives
        // it exactly the extras Paso5 sent.
        Intent pedido = shadowOf(paso5).getNextStartedActivityForResult().intent;
        DiligenciarSelloActivity form = Robolectric.buildActivity(DiligenciarSelloActivity.class, pedido).setup().get();
        ((Spinner) form.findViewById(R.id.spn_estado_sello)).setSelection(estado);
        ((Spinner) form.findViewById(R.id.spn_posicion_sello)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spn_color_sello)).setSelection(2);
        // With foto, the test writes three bytes into the file the camera was told to fill, sets
        // its timestamp, and reports RESULT_OK to the form.
        if (foto) {
            form.findViewById(R.id.btn_foto_sello).performClick();
            ShadowActivity.IntentForResult camara = shadowOf(form).getNextStartedActivityForResult();
            // la salida del FileProvider nombra un archivo de la carpeta de imagenes, donde escribe la camara
            Uri salida = camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            File archivo = new File(Constantes.getRutaDestinoImg("").getParentFile(), salida.getLastPathSegment());
            try (OutputStream out = new FileOutputStream(archivo)) {
                out.write(new byte[]{1, 2, 3});
            }
            // setLastModified must succeed, or the saved date would not match FECHA_FOTO later.
            assertTrue(archivo.setLastModified(FECHA_FOTO));
            shadowOf(form).receiveResult(camara.intent, Activity.RESULT_OK, null);
        }
        form.findViewById(R.id.btn_guardar_sello).performClick();
        assertTrue(form.isFinishing());
        // The result is delivered with the original request intent, so Paso5 matches it to the
        // request it made.
        shadowOf(paso5).receiveResult(pedido, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    @Test
    public void llenaElFormularioConElMedidorGuardado() {
        insertarMedidor();
        Paso5Activity paso5 = abrirPaso5();

        // Each value comes from the seeded rows, and spinners show the descriptions looked up from
        // the stored codes.
        assertEquals("NIC-9", texto(paso5, R.id.txtvNic5));
        assertEquals("MED-1", texto(paso5, R.id.edtNumMedidor5));
        assertEquals("1234", texto(paso5, R.id.edt_Lectura5));
        assertEquals("5", texto(paso5, R.id.edtNumRuedas5));
        assertEquals("Marca B", seleccion(paso5, R.id.spnMarca5));
        assertEquals("Mecanico", seleccion(paso5, R.id.spnTipoMedidor5));
        assertEquals("Cliente", seleccion(paso5, R.id.spnPropiedadMed5));
        assertEquals("Reactiva", seleccion(paso5, R.id.spnTipoCSMO5));
        assertFalse(paso5.isFinishing());
    }

    @Test
    public void unaLecturaVaciaSeQuedaEnLaPantallaConSuError() {
        insertarMedidor();
        Paso5Activity paso5 = abrirPaso5();
        ((EditText) paso5.findViewById(R.id.edt_Lectura5)).setText("");

        paso5.findViewById(R.id.btnGuardar5).performClick();

        // The empty reading gets a field error, and no activity is started.
        assertNotNull(((EditText) paso5.findViewById(R.id.edt_Lectura5)).getError());
        assertFalse(paso5.isFinishing());
        assertNull(shadowOf(paso5).getNextStartedActivity());
        // The stored reading is still 1234, so nothing was written.
        assertEquals("1234", valor("SELECT LECTURA FROM openr_conapanu WHERE NUM_OS=?", "500"));
    }

    @Test
    public void unSelloSinDiligenciarImpideGuardar() {
        insertarMedidor();
        Paso5Activity paso5 = abrirPaso5();
        ((EditText) paso5.findViewById(R.id.edtSello15)).setText("S-1");

        paso5.findViewById(R.id.btnGuardar5).performClick();

        // A seal number typed without filling the seal is refused with a toast, and no seal row is
        // written.
        assertEquals("Debe diligenciar el sello 1", ShadowToast.getTextOfLatestToast());
        assertFalse(paso5.isFinishing());
        assertEquals("0", valor("SELECT COUNT(*) FROM principal_sellos"));
    }

    @Test
    public void unSelloSinSelloVuelveSinPosicionNiFoto() throws Exception {
        insertarMedidor();
        Paso5Activity paso5 = abrirPaso5();
        ((EditText) paso5.findViewById(R.id.edtSello15)).setText("S-1");

        // State 1 is "Sin sello"; position 1 and color 2 are still selected in the form, yet the
        // summary shows only the state.
        diligenciar(paso5, R.id.btn_diligenciar_sello1, 1, false);

        assertEquals("Estado: Sin sello", texto(paso5, R.id.txt_diligencia_sello1));
        // The image stays hidden because no photo was taken for this seal.
        assertEquals(View.GONE, paso5.findViewById(R.id.img_sello_1).getVisibility());
    }

    @Test
    public void guardaElMedidorConSusSellosYAbreElPaso6() throws Exception {
        insertarMedidor();
        Paso5Activity paso5 = abrirPaso5();
        ((EditText) paso5.findViewById(R.id.edtSello15)).setText("S-1");
        ((EditText) paso5.findViewById(R.id.edtSello25)).setText("S-2");
        ((EditText) paso5.findViewById(R.id.edtNumMedidor5)).setText("MED-2");
        ((EditText) paso5.findViewById(R.id.edt_Lectura5)).setText("4321");
        ((Spinner) paso5.findViewById(R.id.spnMarca5)).setSelection(0);
        // Spinner position 0 of the brand list is MC01, "Marca A", replacing the stored MC02. Seal
        // 1 gets state 2 and seal 2 gets state 5, both with a photo.
        diligenciar(paso5, R.id.btn_diligenciar_sello1, 2, true);
        diligenciar(paso5, R.id.btn_diligenciar_sello2, 5, true);
        // Position 1 reads "Tapa" and color 2 reads "Azul" in the summary text built from the
        // returned seal.
        assertEquals("Estado: Instalado, Posicion: Tapa, Tipo: Precinto plástico, Color: Azul",
                texto(paso5, R.id.txt_diligencia_sello1));
        assertEquals(View.VISIBLE, paso5.findViewById(R.id.img_sello_2).getVisibility());

        paso5.findViewById(R.id.btnGuardar5).performClick();

        // Both seals are stored against the new meter number MED-2 and brand MC01, not the loaded
        // MED-1.
        assertEquals("2", valor("SELECT COUNT(*) FROM openr_precirel WHERE NUM_OS=? AND NUMAPA=? AND MARCA=?", "500", "MED-2", "MC01"));
        // group_concat joins the seals in row order, giving "S-1,S-2" with the "En Nuevo Medidor"
        // observation.
        assertEquals("S-1,S-2", valor("SELECT group_concat(sello) FROM principal_sellos WHERE ca_orden=? AND observacion=?", "500", "En Nuevo Medidor"));
        assertEquals("4321", valor("SELECT LECTURA FROM openr_conapanu WHERE NUM_OS=? AND NUM_APA=?", "500", "MED-2"));
        assertEquals("MC01", valor("SELECT CO_MARCA FROM openr_nuevoapa WHERE NUM_APA=?", "MED-2"));
        assertEquals("Marca A", valor("SELECT marca FROM principal_nuevo_medidor WHERE ca_orden=? AND lectura=4321", "500"));
        // The states 2 and 5 chosen in the forms are stored for aparato 1.
        assertEquals("2,5", valor("SELECT group_concat(estado) FROM principal_sellos2 WHERE ca_orden=? AND aparato=1", "500"));
        // Formats FECHA_FOTO with this pattern and the default locale, which the saved image rows
        // must match exactly.
        String fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(FECHA_FOTO));
        // '500 SE_' matches "500 SE" plus exactly one character, so two photos named per seal are
        // counted, each pending upload for step 5.
        assertEquals("2", valor("SELECT COUNT(*) FROM imagenes WHERE num_orden=? AND nombre LIKE '500 SE_' AND paso='5' AND estado='no_enviada' AND fecha_guardada=?", "500", fecha));
        assertEquals(Paso6Activity.class.getName(), shadowOf(paso5).getNextStartedActivity().getComponent().getClassName());
        assertTrue(paso5.isFinishing());
    }

    @Test
    public void sinMedidorNuevoPasaDirectoAlPaso6() {
        Paso5Activity paso5 = abrirPaso5();

        // Without insertarMedidor, the activity starts Paso6 and finishes during setup alone.
        assertEquals(Paso6Activity.class.getName(), shadowOf(paso5).getNextStartedActivity().getComponent().getClassName());
        assertTrue(paso5.isFinishing());
    }
}
