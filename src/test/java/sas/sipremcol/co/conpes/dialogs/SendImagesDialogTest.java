/*
 * Drives SendImagesDialog the way LoginActivity shows it: image rows saved as no_enviada for user
 * 1001 make a login attempt open the dialog, whose list, send button and per-row buttons each test
 * then uses. Uploads go to a MockWebServer whose URL is handed over in the sipremcol.servidor
 * system property. Robolectric only records started services and activities, so sending runs
 * EnvioImagenesIntentService by hand with the recorded intent, and activity results are fed back
 * with receiveResult. The dialog listens for local broadcasts such as ACCION_ERROR_SYNC, which
 * idle() delivers before each assertion.
 */
package sas.sipremcol.co.conpes.dialogs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.activities.FirmaActivity;
import sas.sipremcol.co.conpes.activities.ImagenActivity;
import sas.sipremcol.co.conpes.activities.LoginActivity;
import sas.sipremcol.co.conpes.activities.MainActivity;
import sas.sipremcol.co.conpes.database.AppDbManager;
import sas.sipremcol.co.conpes.modelos.imagenes.Imagen;
import sas.sipremcol.co.conpes.services.intentservices.EnvioImagenesIntentService;
import sas.sipremcol.co.conpes.utilidades.Constantes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendImagesDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private AppDbManager db;
    private LoginActivity login;
    private SendImagesDialog dialogo;

    @Before
    public void setUp() throws IOException {
        server.start();
        // Set before any screen or service is built and cleared in tearDown, so the address does
        // not leak into other tests in the same JVM.
        System.setProperty("sipremcol.servidor", server.url("/").toString());
        db = new AppDbManager(app);
        // The image folder must exist before guardarImagen writes into it.
        Constantes.crearRutaCarpetaImg();
    }

    @After
    public void tearDown() throws IOException {
        System.clearProperty("sipremcol.servidor");
        server.shutdown();
    }

    /** Guarda la fila de la imagen; con bytes > 0 tambien su archivo en la carpeta de imagenes. */
    private String guardarImagen(String nombre, String archivo, int bytes) throws IOException {
        File file = Constantes.getRutaDestinoImg(archivo);
        // With bytes 0 the row points to a file that does not exist, which the dialog shows as a
        // deleted image offering the add button.
        if (bytes > 0) FileUtils.writeByteArrayToFile(file, new byte[bytes]);
        new Imagen(db, nombre, "5", file.getAbsolutePath(), "", "no_enviada", "2026-12-16 08:00", "", "1001").insertarImagen();
        return file.getAbsolutePath();
    }

    /** El login muestra el dialogo al intentar entrar con imagenes pendientes. */
    private RecyclerView abrirDialogo() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.textinputedittext_username)).setText("1001");
        ((EditText) login.findViewById(R.id.textinputedittext_password)).setText("clave");
        ((EditText) login.findViewById(R.id.textinputedittext_company)).setText("EMP");
        login.findViewById(R.id.button_entrar).performClick();
        idle();
        // The dialog is found by the tag the login shows it under; assertNotNull fails early if
        // the login went on without showing it.
        dialogo = (SendImagesDialog) login.getSupportFragmentManager().findFragmentByTag("DIALOG_SEND_IMAGES");
        assertNotNull(dialogo);
        return dialogo.getDialog().findViewById(R.id.recyclerview_images);
    }

    private void idle() {
        // Runs every task already due on the main looper without moving the clock, unlike
        // DatosMateriales.esperar.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View fila(RecyclerView lista, int posicion, int id) {
        // The row must already be laid out for its view holder to exist.
        return lista.findViewHolderForAdapterPosition(posicion).itemView.findViewById(id);
    }

    /** Pulsa "enviar" y corre el servicio con el intent que arranco el dialogo. */
    private void enviar() {
        dialogo.getDialog().findViewById(R.id.materialbutton_send_images).performClick();
        // getNextStartedService removes the recorded intent. handleIntent runs the service's work
        // synchronously on the test thread, and idle() then delivers what it posted back.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(EnvioImagenesIntentService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(EnvioImagenesIntentService.class, intent).create().handleIntent();
        idle();
    }

    private int conEstado(String estado) {
        return db.getImagenes("estado = ?", new String[]{estado}).size();
    }

    @Test
    public void enviaLasImagenesPendientesYElLoginSigue() throws Exception {
        guardarImagen("1001 SE1", "1001_se1", 2048);
        guardarImagen("1001 SE2", "1001_se2", 2048);
        // One queued response per image: each image is a separate request, as the count of 2 below
        // checks.
        server.enqueue(new MockResponse().setBody("ok"));
        server.enqueue(new MockResponse().setBody("ok"));

        assertEquals(2, abrirDialogo().getAdapter().getItemCount());
        enviar();

        assertEquals(2, server.getRequestCount());
        assertEquals("/serviciosCONPES/upload_images.php", server.takeRequest().getPath());
        assertEquals(2, conEstado("enviada"));
        // MainActivity must be started exactly once, which the null second getNextStartedActivity
        // checks, and the login finishes.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.isFinishing());
    }

    @Test
    public void unEnvioFallidoAvisaYLasDejaPendientes() throws Exception {
        guardarImagen("1001 SE1", "1001_se1", 2048);
        // A single 500 answer makes the service report failure; the image stays pending and the
        // login stays open for a retry.
        server.enqueue(new MockResponse().setResponseCode(500));

        abrirDialogo();
        enviar();

        assertEquals("Error al sincronizar, intente de nuevo.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, conEstado("no_enviada"));
        assertTrue(dialogo.getDialog().isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void tocarUnaImagenLaAbre() throws Exception {
        String ruta = guardarImagen("1001 SE1", "1001_se1", 2048);

        fila(abrirDialogo(), 0, R.id.imageview_imagen).performClick();

        Intent abierta = shadowOf(login).getNextStartedActivity();
        assertEquals(ImagenActivity.class.getName(), abierta.getComponent().getClassName());
        // The row's full file path travels in arg_ruta_imagen.
        assertEquals(ruta, abierta.getStringExtra("arg_ruta_imagen"));
    }

    @Test
    public void unDialogoCerradoYaNoAtiendeAvisos() throws Exception {
        guardarImagen("1001 SE1", "1001_se1", 2048);
        abrirDialogo();
        // The test has no assertion: it passes when the broadcast sent after dismiss throws
        // nothing.
        dialogo.dismiss();
        idle();

        // Con el receiver aun registrado, getDialog() nulo lanzaria NullPointerException.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Constantes.ACCION_ERROR_SYNC));
        idle();
    }

    /** Pulsa "agregar" en la imagen borrada y devuelve el archivo elegido en la galeria. */
    private void elegirDeGaleria(int bytes) throws IOException {
        // The chosen file is written to the app cache and returned as a file Uri in the result
        // data.
        File elegida = new File(app.getCacheDir(), "elegida.jpg");
        FileUtils.writeByteArrayToFile(elegida, new byte[bytes]);
        fila(abrirDialogo(), 0, R.id.button_agregar_imagen).performClick();
        // Row 0 is the image saved with 0 bytes, so its add button asks for a pick result.
        Intent galeria = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, galeria.getAction());
        shadowOf(login).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(elegida)));
        idle();
    }

    @Test
    public void unaImagenBorradaSeReemplazaDesdeLaGaleria() throws Exception {
        String ruta = guardarImagen("1001 SE1", "1001_se1", 0);

        elegirDeGaleria(3000);

        assertEquals("Imagen insertada", ShadowToast.getTextOfLatestToast());
        // The picked bytes land at the row's original path, 3000 bytes here. The row keeps its
        // path and stays no_enviada so it is sent next time.
        assertEquals(3000, new File(ruta).length());
        Imagen imagen = db.getImagenesParaEnviar().get(0);
        assertEquals(ruta, imagen.getRuta());
        assertEquals("no_enviada", imagen.getEstado());
    }

    @Test
    public void unArchivoVacioDeLaGaleriaSeRechaza() throws Exception {
        String ruta = guardarImagen("1001 SE1", "1001_se1", 0);

        elegirDeGaleria(0);

        assertEquals("La imagen que eligió no es valida.", ShadowToast.getTextOfLatestToast());
        // An empty pick is refused before anything is written, so the target file still does not
        // exist.
        assertFalse(new File(ruta).exists());
    }

    @Test
    public void unaFirmaBorradaSeReemplazaConFirmaActivity() throws Exception {
        // A row named Tecnico is treated as a signature: its add button opens FirmaActivity with
        // quien tecnico instead of the gallery.
        guardarImagen("Tecnico", "firma_1001", 0);

        fila(abrirDialogo(), 0, R.id.button_agregar_imagen).performClick();
        Intent pedida = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(FirmaActivity.class.getName(), pedida.getComponent().getClassName());
        assertEquals("tecnico", pedida.getStringExtra("quien"));

        FirmaActivity firma = Robolectric.buildActivity(FirmaActivity.class, pedida).setup().get();
        View lienzo = firma.findViewById(R.id.lienzo_firma);
        long t = SystemClock.uptimeMillis();
        // A down then move gesture from (10,10) to (60,40) leaves a stroke, so the saved signature
        // file is not empty.
        lienzo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        lienzo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));
        firma.findViewById(R.id.button_guardar_firma).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(firma).getResultCode());
        Intent resultado = shadowOf(firma).getResultIntent();
        String rutaFirma = resultado.getStringExtra("rutaFirma");
        assertTrue(new File(rutaFirma).length() > 0);
        // FirmaActivity returns the file path and also stores it in the firmas preferences under
        // rutaFirmaTecnico.
        assertEquals(rutaFirma, app.getSharedPreferences("firmas", 0).getString("rutaFirmaTecnico", null));

        shadowOf(login).receiveResult(pedida, Activity.RESULT_OK, resultado);
        idle();

        assertEquals(rutaFirma, db.getImagenes("estado = ?", new String[]{"no_enviada"}).get(0).getRuta());
        // After the login takes the result, the pending row points to the new signature and the
        // stored path is reset to an empty string.
        assertEquals("", app.getSharedPreferences("firmas", 0).getString("rutaFirmaTecnico", null));
    }
}
