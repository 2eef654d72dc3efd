/*
 * Runs the real app under Robolectric against a running stub server whose base address comes from
 * the sipremcol.servidor system property. Every test starts with entrarYSincronizar, which logs
 * technician 1045 in, runs the started sync IntentService by hand and waits until the login hands
 * over to MainActivity. Each test then drives one screen flow through views and dialogs. It checks
 * the result in three places: the views, rows read back with consultar, and files the server wrote
 * under ALMACEN. Steps depend on order, because later ones read rows that the sync and earlier
 * steps left in the database.
 */
package sas.sipremcol.co.conpes;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import sas.sipremcol.co.conpes.activities.AgregarSerieMovilActivity;
import sas.sipremcol.co.conpes.activities.BandejaMensajesSipremActivity;
import sas.sipremcol.co.conpes.activities.DiligenciarSelloActivity;
import sas.sipremcol.co.conpes.activities.LoginActivity;
import sas.sipremcol.co.conpes.activities.LoginPrueba;
import sas.sipremcol.co.conpes.activities.MainActivity;
import sas.sipremcol.co.conpes.activities.MensajeDetallesActivity;
import sas.sipremcol.co.conpes.activities.Paso5Activity;
import sas.sipremcol.co.conpes.activities.Paso6Activity;
import sas.sipremcol.co.conpes.activities.TutorialEnviarBDActivity;
import sas.sipremcol.co.conpes.activities.conpes.BeforeStep7Activity;
import sas.sipremcol.co.conpes.database.AppDbManager;
import sas.sipremcol.co.conpes.database.AppDbOpenHelper;
import sas.sipremcol.co.conpes.dialogs.DatosMateriales;
import sas.sipremcol.co.conpes.dialogs.SendImagesDialog;
import sas.sipremcol.co.conpes.modelos.imagenes.Imagen;
import sas.sipremcol.co.conpes.services.intentservices.EnvioImagenesIntentService;
import sas.sipremcol.co.conpes.services.intentservices.SyncDatosLoginIntentService;
import sas.sipremcol.co.conpes.utilidades.Constantes;
import sas.sipremcol.co.conpes.utilidades.ManagerOrden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sas.sipremcol.co.conpes.activities.LoginPrueba.consultar;
import static sas.sipremcol.co.conpes.activities.LoginPrueba.esperar;
import static sas.sipremcol.co.conpes.dialogs.DatosMateriales.esperar;

/**
 * Corre la app bajo Robolectric contra el servidor de stubs/servidor (no es parte de `mvn test`):
 * cada prueba parte del tecnico 1045 que entra desde el lanzador y sincroniza. Como se arranca: ver README.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorridoServidorSiprem {

    /**
     * The Application shared by every activity and service built here; its shadow records the
     * services and activities they start, and the tests read those records.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    // lo recibido por el servidor (maven corre en la raiz)
    private static final File ALMACEN = new File("stubs/servidor/almacen");

    /** Login del 1045 y sincronizacion, hasta que el login abre el MainActivity. */
    private LoginActivity entrarYSincronizar() throws Exception {
        // Without this property there is no server to sync against, so the test stops here and the
        // message shows the expected value.
        assertNotNull("Falta -Dsipremcol.servidor=http://127.0.0.1:<puerto>/", System.getProperty("sipremcol.servidor"));
        LoginPrueba.prepararDispositivo();
        LoginActivity login = LoginPrueba.abrirLogin();
        LoginPrueba.entrar(login, "1045", "clave123", "SIP01");

        // Robolectric only records startService calls, so the test first waits until the login has
        // queued the sync service.
        assertTrue("El login no arranco la sincronizacion",
                esperar(() -> shadowOf(app).peekNextStartedService() != null));
        // Builds the service from the recorded intent and calls handleIntent on the test thread,
        // so the whole sync runs inside this call.
        Robolectric.buildIntentService(SyncDatosLoginIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();

        // The login finishing marks the end of the sync; the activity it started next must be
        // MainActivity.
        assertTrue("La sincronizacion no termino", esperar(login::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        return login;
    }

    /**
     * Reads the text of a TextView found by id inside any view, such as a list row or a window's
     * decor view.
     */
    private static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    @Test
    public void elTecnicoEntraSincronizaYLlegaAlMain() throws Exception {
        entrarYSincronizar();
        // Prints what the sync stored: the order numbers joined with commas, and the counts of
        // articles and of CONPES labor rows.
        System.out.println("Ordenes: " + consultar("SELECT group_concat(NUM_OS) FROM open_ordenes")
                + ", articulos: " + consultar("SELECT COUNT(*) FROM articulos")
                + ", mano de obra CONPES: " + consultar("SELECT COUNT(*) FROM conpes_mano_obra"));
    }

    @Test
    public void laBandejaMuestraLosMensajesDelServidorYAbreUno() throws Exception {
        entrarYSincronizar();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click only records an intent; building the next activity from that intent opens the
        // inbox with the same extras.
        main.findViewById(R.id.button_mensajes).performClick();
        BandejaMensajesSipremActivity bandeja = Robolectric.buildActivity(BandejaMensajesSipremActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View progreso = bandeja.findViewById(R.id.layout_progreso_mensajes);
        // The inbox hides its progress layout once the server reply is handled, so the list is
        // final after this point.
        assertTrue("Sin respuesta de mensajes", esperar(() -> progreso.getVisibility() == View.GONE));

        RecyclerView lista = bandeja.findViewById(R.id.recycler_mensajes_siprem);
        // Two messages are expected for this technician from the stub server.
        assertEquals(2, lista.getAdapter().getItemCount());
        // Measuring and laying out the list gives it a size, so it binds rows and getChildAt
        // returns views instead of null.
        lista.measure(0, 0);
        lista.layout(0, 0, 480, 800);
        assertEquals("Bienvenido", texto(lista.getChildAt(0), R.id.txt_titulo_mensaje));
        // Clicking the second row opens its details; the title and content checked below belong to
        // that message.
        lista.getChildAt(1).performClick();

        // Built from the intent the inbox started. The decor view is used so that ids are looked
        // up in the whole window.
        View raiz = Robolectric.buildActivity(MensajeDetallesActivity.class, shadowOf(bandeja).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        assertEquals("Sellos", texto(raiz, R.id.txt_titulo_detalle));
        assertEquals("Tome foto de cada sello instalado antes de guardar el paso 5.", texto(raiz, R.id.txt_contenido_detalle));
    }

    /** Llena el sello con DiligenciarSelloActivity y entrega su resultado al paso 5. */
    private void diligenciar(Paso5Activity paso5, int boton) {
        // The button opens the form with startActivityForResult. The request intent is taken from
        // the pending-for-result record and reused below to return the result.
        paso5.findViewById(boton).performClick();
        Intent pedido = shadowOf(paso5).getNextStartedActivityForResult().intent;
        DiligenciarSelloActivity form = Robolectric.buildActivity(DiligenciarSelloActivity.class, pedido).setup().get();
        ((Spinner) form.findViewById(R.id.spn_estado_sello)).setSelection(2);
        ((Spinner) form.findViewById(R.id.spn_posicion_sello)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spn_color_sello)).setSelection(2);
        // Saving sets the form's result code and intent. receiveResult delivers them to paso5 as
        // if the form had returned, which is how the filled seal reaches step 5.
        form.findViewById(R.id.btn_guardar_sello).performClick();
        shadowOf(paso5).receiveResult(pedido, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    @Test
    public void elPaso5GuardaElMedidorDelServidorYLaBaseDeDatosSeEnvia() throws Exception {
        entrarYSincronizar();
        // Makes 10001 the current order, which Paso5Activity loads on setup; its meter N-90001
        // comes from the synced data.
        ManagerOrden.setOrden(app, "10001");
        Paso5Activity paso5 = Robolectric.buildActivity(Paso5Activity.class).setup().get();
        assertEquals("N-90001", texto(paso5.getWindow().getDecorView(), R.id.edtNumMedidor5));
        ((EditText) paso5.findViewById(R.id.edtSello15)).setText("S-101");
        ((EditText) paso5.findViewById(R.id.edtSello25)).setText("S-102");
        diligenciar(paso5, R.id.btn_diligenciar_sello1);
        diligenciar(paso5, R.id.btn_diligenciar_sello2);

        paso5.findViewById(R.id.btnGuardar5).performClick();

        // Both seals are stored against the order and against the meter read from the server.
        assertEquals("S-101,S-102", consultar("SELECT group_concat(SELLO) FROM openr_precirel WHERE NUM_OS='10001' AND NUMAPA='N-90001'"));
        // Each diligenciar call leaves one seal row for the order, so two calls give 2.
        assertEquals("2", consultar("SELECT COUNT(*) FROM principal_sellos2 WHERE ca_orden='10001'"));
        // Saving moves on to step 6.
        assertEquals(Paso6Activity.class.getName(), shadowOf(paso5).getNextStartedActivity().getComponent().getClassName());

        // El tutorial sube la base de datos al servidor
        File subida = new File(ALMACEN, "bd/1045_" + AppDbOpenHelper.NOMBRE_BD);
        // Gives one second of slack, since file timestamps may be rounded to whole seconds; a
        // later lastModified shows that this run uploaded the file.
        long antes = System.currentTimeMillis() - 1000;
        TutorialEnviarBDActivity tutorial = Robolectric.buildActivity(TutorialEnviarBDActivity.class).setup().get();
        TextView resultado = tutorial.findViewById(R.id.txt_resultado_envio_bd);
        tutorial.findViewById(R.id.btn_enviar_bd).performClick();
        // Waits until the result no longer starts with "Enviando", meaning the upload has ended,
        // before checking that it reports success.
        assertTrue(esperar(() -> !resultado.getText().toString().startsWith("Enviando")));
        assertEquals("La base de datos se envió al soporte.", resultado.getText().toString());
        assertTrue(subida.lastModified() >= antes);
    }

    @Test
    public void laOrdenConpesAgregaManoDeObraYElMaterialMueveElStock() throws Exception {
        entrarYSincronizar();
        ManagerOrden.setOrden(app, "10002");
        // Stock of material 201, read again after each change below.
        String stock = "SELECT cantidad_material FROM articuloscliente WHERE codigo_material = 201";
        BeforeStep7Activity activity = Robolectric.buildActivity(BeforeStep7Activity.class).setup().get();
        // Opens the labor picker; its dialog is an AlertDialog whose list holds the labor options.
        DialogFragment manoDeObra = DatosMateriales.abrirDialogo(activity, R.id.button_add_workforces, "DIALOG_FIND_WORKFORCE");
        ListView opciones = ((AlertDialog) manoDeObra.getDialog()).getListView();
        // performItemClick only passes the position and id to the list's listener, so no row view
        // is needed to pick option 0.
        opciones.performItemClick(null, 0, 0); // Instalación de acometida
        esperar();
        // The newest dialog is the quantity prompt opened by the pick.
        AlertDialog cantidad = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) cantidad.findViewById(R.id.edittext_quantity)).setText("1");
        cantidad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar();
        // One labor row appears both in the list and in conpes_principal_mano_obra, with labor id
        // 1.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerview_workforces)).getAdapter().getItemCount());
        assertEquals("1", consultar("SELECT group_concat(mano_obra_id) FROM conpes_principal_mano_obra WHERE num_orden='10002'"));

        // Cables (categoria 2): el primero es el concentrico UCC201, con 200 en stock
        DialogFragment dialogo = DatosMateriales.abrirDialogo(activity, R.id.button_add_material, "INSTALL_MATERIAL_DIALOG");
        // Picks category 2 and then row 0 with quantity 5, which installs 5 units of UCC201.
        DatosMateriales.categoria(dialogo, 2);
        DatosMateriales.elegir(dialogo, 0, "5");

        assertEquals("5", consultar("SELECT material_cant FROM conpes_dato_material WHERE num_orden='10002'"));
        // Installing takes from stock: 200 minus 5 leaves 195.
        assertEquals("195", consultar(stock));
        RecyclerView materiales = activity.findViewById(R.id.recyclerview_materials);
        assertEquals(1, materiales.getAdapter().getItemCount());

        // toque largo y "Si, eliminar"
        materiales.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar();

        assertEquals(0, materiales.getAdapter().getItemCount());
        // Deleting the installed row puts the 5 units back, giving 200 again.
        assertEquals("200", consultar(stock));

        // Retiro: la acometida solo trae Cables (categoria 1); el retirado no mueve el stock
        dialogo = DatosMateriales.abrirDialogo(activity, R.id.button_remove_material, "REMOVE_MATERIAL_DIALOG");
        DatosMateriales.categoria(dialogo, 1);
        // Retiring 3 units writes a row to conpes_dato_material_ret and shows it in the same list,
        // labelled as retired.
        DatosMateriales.elegir(dialogo, 0, "3");
        assertEquals("UCC201 3", consultar("SELECT material_coducc || ' ' || material_cant FROM conpes_dato_material_ret WHERE num_orden='10002'"));
        assertEquals("UCC201 · Cantidad: 3 · Retirado", texto(materiales.findViewHolderForAdapterPosition(0).itemView, R.id.textview_description));
        // A retired material leaves the stock at 200, unlike an installed one.
        assertEquals("200", consultar(stock));

        materiales.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar();
        // Deleting the retired row empties the table, so the query gives null.
        assertNull(consultar("SELECT material_coducc FROM conpes_dato_material_ret"));
    }

    @Test
    public void elMedidorDeLaOrdenConpesSeGuardaConSuSerieYNoAdmiteOtro() throws Exception {
        entrarYSincronizar();
        ManagerOrden.setOrden(app, "10002");
        // The controller is kept so the screen can be paused and resumed around the serial-number
        // activity.
        ActivityController<BeforeStep7Activity> pantalla = Robolectric.buildActivity(BeforeStep7Activity.class).setup();
        BeforeStep7Activity activity = pantalla.get();
        // Medidores (categoria 1): el primero es el monofasico UCC101, con 3 en stock
        DialogFragment dialogo = DatosMateriales.abrirDialogo(activity, R.id.button_add_material, "INSTALL_MATERIAL_DIALOG");
        DatosMateriales.categoria(dialogo, 1);
        // Installing one unit of meter UCC101 makes the screen start AgregarSerieMovilActivity to
        // ask for its serial.
        DatosMateriales.elegir(dialogo, 0, "1");

        // Pauses the screen as it would be while the serial activity is in front.
        pantalla.pause();
        AgregarSerieMovilActivity serie = Robolectric.buildActivity(AgregarSerieMovilActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) serie.findViewById(R.id.edittext_serie)).setText("MF-2291");
        serie.findViewById(R.id.button_guardar_serie).performClick();
        assertTrue(serie.isFinishing());
        // Resuming runs the screen's resume step before the list and the database are checked.
        pantalla.resume();
        esperar();

        // The serial is stored for article 101 and this order.
        assertEquals("MF-2291", consultar("SELECT serie FROM series WHERE codarticulo = 101 AND orden = '10002'"));
        // Stock of 3 minus the one meter installed leaves 2.
        assertEquals("2", consultar("SELECT cantidad_material FROM articuloscliente WHERE codigo_material = 101"));
        RecyclerView materiales = activity.findViewById(R.id.recyclerview_materials);
        assertEquals("UCC101 · Cantidad: 1 · Instalado", texto(materiales.findViewHolderForAdapterPosition(0).itemView, R.id.textview_description));

        dialogo = DatosMateriales.abrirDialogo(activity, R.id.button_add_material, "INSTALL_MATERIAL_DIALOG");
        DatosMateriales.categoria(dialogo, 1);
        // A second meter, row 1 of the same category, is refused with a toast, since the order
        // already has one.
        DatosMateriales.elegir(dialogo, 1, "1");
        assertEquals("No puede ingresar más de un medidor", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unaImagenPendienteSeEnviaDesdeElLoginYSigueAlMain() throws Exception {
        // el primer login, ya destruido, no debe abrir otro MainActivity
        LoginActivity primero = entrarYSincronizar();
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnDestroy(primero);
        // Creates the image folder before the photo file is written into it.
        Constantes.crearRutaCarpetaImg();
        File foto = Constantes.getRutaDestinoImg("10001_sello_S-101");
        // Writes 2048 zero bytes so that the size of the uploaded copy can be compared at the end.
        FileUtils.writeByteArrayToFile(foto, new byte[2048]);
        // Adds an imagenes row for order 10001 in state no_enviada; the next login shows
        // DIALOG_SEND_IMAGES for it.
        new Imagen(new AppDbManager(app), "10001 SE1", "5", foto.getAbsolutePath(), "", "no_enviada",
                "2026-12-16 08:00:00", "", "10001").insertarImagen();

        // The second login with the same technician finds the pending image.
        LoginActivity login = LoginPrueba.abrirLogin();
        LoginPrueba.entrar(login, "1045", "clave123", "SIP01");
        ((SendImagesDialog) login.getSupportFragmentManager().findFragmentByTag("DIALOG_SEND_IMAGES")).getDialog().findViewById(R.id.materialbutton_send_images).performClick();
        // As with the sync, the upload service is run by hand from the intent that the dialog's
        // send button started.
        Robolectric.buildIntentService(EnvioImagenesIntentService.class, shadowOf(app).getNextStartedService()).create().handleIntent();

        assertTrue("El login no siguio al main", esperar(login::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The first login was destroyed, so it must not have started a second MainActivity.
        assertNull(shadowOf(primero).getNextStartedActivity());
        // After the upload the row is marked as sent, and the server keeps the file under the
        // technician's folder and the order's folder with the same name.
        assertEquals("enviada", consultar("SELECT estado FROM imagenes WHERE num_orden='10001'"));
        assertEquals(2048, new File(ALMACEN, "imagenes/1045/10001/" + foto.getName()).length());
    }
}
