/*
 * Tests the password-change screen against a MockWebServer. The first button press sends the user
 * to the send_sms endpoint. A reply of "ok" with a codigo switches to the change layout, where the
 * same button checks the passwords and the code on the device before it sends newPass. Any other
 * mensaje value shows its text in a Snackbar on the coordinator layout, and the change layout
 * stays hidden.
 */
package sas.sipremcol.co.conpes.activities;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import sas.sipremcol.co.conpes.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sas.sipremcol.co.conpes.activities.LoginPrueba.esperar;
import static sas.sipremcol.co.conpes.activities.LoginPrueba.hayTexto;

@RunWith(RobolectricTestRunner.class)
public class CambioPassActivityTest {

    private MockWebServer servidor;

    @Before
    public void setUp() throws Exception {
        servidor = new MockWebServer();
        servidor.start();
        System.setProperty("sipremcol.servidor", servidor.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        // Snackbars left open are closed before the property is cleared and the server stops.
        LoginPrueba.cerrarSnackbars();
        System.clearProperty("sipremcol.servidor");
        servidor.shutdown();
    }

    /**
     * Opens a fresh screen, types the user and presses the single button, which at this stage asks
     * for a code.
     */
    private CambioPassActivity pedirCodigo(String usuario) {
        CambioPassActivity actividad = Robolectric.buildActivity(CambioPassActivity.class).setup().get();
        escribir(actividad, R.id.edittext_user, usuario);
        actividad.findViewById(R.id.button).performClick();
        return actividad;
    }

    private static void escribir(Activity actividad, int id, String texto) {
        ((EditText) actividad.findViewById(id)).setText(texto);
    }

    private static String error(Activity actividad, int id) {
        CharSequence error = ((EditText) actividad.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void usuarioVacioSeRechaza() {
        // A user made of one space is rejected as empty, and no request is sent.
        CambioPassActivity actividad = pedirCodigo(" ");

        assertEquals("El usuario es obligatorio", error(actividad, R.id.edittext_user));
        assertEquals(0, servidor.getRequestCount());
    }

    @Test
    public void conElCodigoCorrectoCambiaLaContrasena() throws Exception {
        // 482913 is the code the user must type back in the next step.
        servidor.enqueue(new MockResponse().setBody("{\"mensaje\":\"ok\",\"codigo\":482913}"));
        CambioPassActivity actividad = pedirCodigo("tec1");
        View cambio = actividad.findViewById(R.id.linearlayout_change_password);
        assertTrue(esperar(() -> cambio.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, actividad.findViewById(R.id.linearlayout_validate_user).getVisibility());
        RecordedRequest verificar = servidor.takeRequest();
        assertEquals("/serviciosCONPES/send_sms/index.php", verificar.getPath());
        assertEquals("usuario=tec1", verificar.getBody().readUtf8());

        escribir(actividad, R.id.edittext_password, "nueva1");
        // Passwords that differ are rejected on the repeat field.
        escribir(actividad, R.id.edittext_password_repeat, "nueva2");
        escribir(actividad, R.id.edittext_code, "482913");
        actividad.findViewById(R.id.button).performClick();
        assertEquals("Las contraseñas no coinciden", error(actividad, R.id.edittext_password_repeat));

        escribir(actividad, R.id.edittext_password_repeat, "nueva1");
        // With matching passwords, a code other than 482913 is rejected on the code field.
        escribir(actividad, R.id.edittext_code, "111111");
        actividad.findViewById(R.id.button).performClick();
        assertEquals("El código ingresado no coincide con el código enviado", error(actividad, R.id.edittext_code));
        // Only the first request was made, so both checks above ran on the device.
        assertEquals(1, servidor.getRequestCount());

        servidor.enqueue(new MockResponse().setBody("{\"mensaje\":\"ok_pass\"}"));
        escribir(actividad, R.id.edittext_code, "482913");
        actividad.findViewById(R.id.button).performClick();
        assertTrue(esperar(actividad::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(actividad).getResultCode());
        // The new password is sent as form fields together with the user from the first step.
        assertEquals("accion=newPass&user=tec1&nuevaPass=nueva1", servidor.takeRequest().getBody().readUtf8());
    }

    @Test
    public void lasDemasRespuestasMuestranSuMensaje() throws Exception {
        // Each pair holds a server mensaje value and the text the screen must show for it.
        String[][] casos = {
                {"no_match", "El usuario no se encuentra registrado en nuestra base de datos"},
                {"no_phone", "El usuario no posee registrado ningún número de teléfono."},
                {"no_time", "El proceso de cambio de comtraseña solo puede hacerse entre las 8 A.M. y las 9 P.M."},
                {"fail", "Mensaje de texto no enviado intente de nuevo mas tarde"}};
        // Each case uses a fresh screen and one queued reply.
        for (String[] caso : casos) {
            servidor.enqueue(new MockResponse().setBody("{\"mensaje\":\"" + caso[0] + "\"}"));
            CambioPassActivity actividad = pedirCodigo("tec1");

            assertTrue(caso[0], esperar(() -> hayTexto(actividad.findViewById(R.id.coordinatorlayout), caso[1])));
            assertEquals(View.GONE, actividad.findViewById(R.id.linearlayout_change_password).getVisibility());
            // Closes the Snackbar so the next case looks only for its own text.
            LoginPrueba.cerrarSnackbars();
        }
    }
}
