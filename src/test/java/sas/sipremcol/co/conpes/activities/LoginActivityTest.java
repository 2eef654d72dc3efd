/*
 * Drives the login activity, reached through the launcher intent, against a MockWebServer whose
 * URL is handed over in the "sipremcol.servidor" system property. LoginPrueba grants permissions
 * and turns on GPS and Wi-Fi before each test. Each server case enqueues its JSON reply before
 * logging in, because the server answers requests in queue order. The cases cover empty fields, a
 * destroyed login that ignores the sync-finished broadcast, failure messages, an old version, a
 * forced password change, and a server clock seven minutes ahead.
 */
package sas.sipremcol.co.conpes.activities;

import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.utilidades.Constantes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sas.sipremcol.co.conpes.activities.LoginPrueba.abrirLogin;
import static sas.sipremcol.co.conpes.activities.LoginPrueba.entrar;
import static sas.sipremcol.co.conpes.activities.LoginPrueba.esperar;
import static sas.sipremcol.co.conpes.activities.LoginPrueba.hayTexto;
import static sas.sipremcol.co.conpes.activities.LoginPrueba.respuestaLogin;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * A new server is started for each test, so its request count and reply queue begin empty.
     */
    private MockWebServer servidor;

    @Before
    public void setUp() throws Exception {
        servidor = new MockWebServer();
        servidor.start();
        // The property is set before any activity is built, so the login sends its requests to
        // this server.
        System.setProperty("sipremcol.servidor", servidor.url("/").toString());
        LoginPrueba.prepararDispositivo();
    }

    @After
    public void tearDown() throws Exception {
        // Leftover snackbars are run to completion first, so the next test does not inherit one
        // waiting in the shared queue.
        LoginPrueba.cerrarSnackbars();
        System.clearProperty("sipremcol.servidor");
        servidor.shutdown();
    }

    @Test
    public void elLanzadorAbreElLoginYUnCampoVacioLoDetiene() throws Exception {
        LoginActivity login = abrirLogin();
        String[][] casos = {{"", "clave", "emp"}, {"tec1", "", "emp"}, {"tec1", "clave", ""}};
        // Row i of casos leaves exactly field i empty, so the error is read from campos[i].
        int[] campos = {R.id.textinputedittext_username, R.id.textinputedittext_password, R.id.textinputedittext_company};

        for (int i = 0; i < casos.length; i++) {
            entrar(login, casos[i][0], casos[i][1], casos[i][2]);
            assertEquals("Este campo es obligatorio.", ((EditText) login.findViewById(campos[i])).getError().toString());
        }
        // No request reached the server, which shows that the empty-field check stops the login
        // before any network call.
        assertEquals(0, servidor.getRequestCount());
    }

    @Test
    public void unLoginCerradoNoAbreElMain() throws Exception {
        LoginActivity login = abrirLogin();
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnDestroy(login);

        LocalBroadcastManager.getInstance(login).sendBroadcast(new Intent(Constantes.ACCION_FIN_EXITOSO_SYNC));
        // Idling delivers the local broadcast, and afterwards no activity may have been started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void losFallosDelServidorSeMuestranEnElSnackbar() throws Exception {
        // Each pair is the server's mensaje value and the Snackbar text it must produce.
        String[][] casos = {{"fail_user", "El usuario no existe"}, {"fail_pass", "Contraseña incorrecta"},
                {"fail_empresa", "Código de empresa no valido"}};
        for (String[] caso : casos) {
            servidor.enqueue(respuestaLogin(caso[0], new Date()));
            LoginActivity login = abrirLogin();
            entrar(login, "tec1", "clave", "emp");

            // The reply arrives from the network thread, so esperar keeps idling until hayTexto
            // finds the text in the coordinator layout's view tree; caso[0] names the failing
            // case.
            assertTrue(caso[0], esperar(() -> hayTexto(login.findViewById(R.id.coordinatorlayout), caso[1])));
            // The latest dialog must be closed once the error is shown.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            LoginPrueba.cerrarSnackbars();
        }
        // takeRequest returns the oldest recorded request, which is the fail_user login; all three
        // send the same fields.
        RecordedRequest pedido = servidor.takeRequest();
        assertEquals("/serviciosCONPES/OMM.php", pedido.getPath());
        String cuerpo = pedido.getBody().readUtf8();
        // Only the prefix and suffix are checked, because the token between them is not fixed by
        // the test.
        assertTrue(cuerpo, cuerpo.startsWith("accion=login&user=tec1&pass=clave&cod=emp&token="));
        assertTrue(cuerpo, cuerpo.endsWith("&version=1.0"));
    }

    @Test
    public void versionAntiguaPideActualizar() throws Exception {
        servidor.enqueue(respuestaLogin("fail_version", new Date()));
        LoginActivity login = abrirLogin();
        entrar(login, "tec1", "clave", "emp");

        // fail_version shows both a toast and a dialog asking the user to update.
        assertTrue(esperar(() -> "Debe actualizar la aplicación.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Tiene una version antigua de la aplicación, debe actualizarla.", mensajeDelDialogo());
    }

    @Test
    public void cambiarPassAbreElCambioDeContrasenaConElUsuario() throws Exception {
        servidor.enqueue(respuestaLogin("cambiar_pass", new Date()));
        LoginActivity login = abrirLogin();
        entrar(login, "tec1", "clave", "emp");

        assertTrue(esperar(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent abierta = shadowOf(login).getNextStartedActivity();
        assertEquals(CambioPassActivity.class.getName(), abierta.getComponent().getClassName());
        // The username typed at login is passed to the password change screen under "usuario".
        assertEquals("tec1", abierta.getStringExtra("usuario"));
    }

    @Test
    public void horaFueraDeLosCincoMinutosNoSincroniza() throws Exception {
        // 7 * 60_000 ms puts the server time seven minutes ahead, beyond the five-minute window
        // named in the test.
        servidor.enqueue(respuestaLogin("ok_login", new Date(System.currentTimeMillis() + 7 * 60_000)));
        LoginActivity login = abrirLogin();
        entrar(login, "tec1", "clave", "emp");

        // The wait is for the AppCompat AlertDialog type, not for any dialog, so it only ends once
        // the clock warning is showing.
        assertTrue(esperar(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog));
        assertEquals("Debe configurar la hora", mensajeDelDialogo());
        // No service was started, so no sync began while the clock was off.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /**
     * Reads the standard android.R.id.message view, so this works only for dialogs that show their
     * text there.
     */
    private String mensajeDelDialogo() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        return ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }
}
