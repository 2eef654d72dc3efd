/*
 * Sends the app database through TutorialEnviarBDActivity to a MockWebServer and checks the status
 * text for a success and for an HTTP 500. The upload runs off the main thread, so enviar polls the
 * result label while idling the main looper until it no longer starts with "Enviando". The success
 * case also checks the upload path and that the multipart body carries the file named after user
 * 101 with the database content.
 */
package sas.sipremcol.co.conpes.activities;

import android.content.Context;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.database.AppDbOpenHelper;
import sas.sipremcol.co.conpes.utilidades.ManagerLogin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TutorialEnviarBDActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance per test, so each test starts and shuts down its own
     * server.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("sipremcol.servidor", server.url("/").toString());
        // The logged-in user 101 becomes the prefix of the uploaded file name.
        ManagerLogin.insertarLogin(context, "101", "clave", "2026-12-16", "08:00:00", "imei", "EMP");
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("sipremcol.servidor");
        server.shutdown();
    }

    /**
     * Pulsa enviar y espera a que el hilo del envio publique su resultado.
     */
    private String enviar() throws Exception {
        TutorialEnviarBDActivity tutorial = Robolectric.buildActivity(TutorialEnviarBDActivity.class).setup().get();
        TextView resultado = tutorial.findViewById(R.id.txt_resultado_envio_bd);
        tutorial.findViewById(R.id.btn_enviar_bd).performClick();
        // The sending text is set at once on click, before the background send finishes.
        assertEquals("Enviando la base de datos...", resultado.getText().toString());
        // Polls at most 200 times, sleeping 50 ms each, about 10 s; the sleep lets the sending
        // thread work and the idle runs the result it posts.
        for (int i = 0; i < 200 && resultado.getText().toString().startsWith("Enviando"); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // The button must be enabled again after sending, whatever the outcome.
        assertTrue(tutorial.findViewById(R.id.btn_enviar_bd).isEnabled());
        return resultado.getText().toString();
    }

    @Test
    public void enviaLaBaseDeDatosAlSoporte() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));

        assertEquals("La base de datos se envió al soporte.", enviar());

        // Waits up to five seconds for the request and returns null if none arrived.
        RecordedRequest pedido = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/serviciosCONPES/upload_bd.php", pedido.getPath());
        String cuerpo = pedido.getBody().readUtf8();
        // The multipart file name is the user id, an underscore and the database file name.
        assertTrue(cuerpo.contains("filename=\"101_" + AppDbOpenHelper.NOMBRE_BD + "\""));
        // An SQLite file keeps its CREATE TABLE statements as text, so finding one shows the real
        // database bytes were sent.
        assertTrue(cuerpo.contains("CREATE TABLE imagenes"));
    }

    @Test
    public void avisaCuandoElServidorNoLaRecibe() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));

        // The server's 500 status must produce the retry message instead of the success text.
        assertEquals("El servidor no recibió la base de datos. Intente de nuevo.", enviar());
    }
}
