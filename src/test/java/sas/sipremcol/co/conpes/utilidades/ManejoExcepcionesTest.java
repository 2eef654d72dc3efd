/*
 * Tests sending the stored exceptions: an ok_excepcion reply deletes them, while any other reply
 * or an HTTP error keeps them. setUp starts the server, points the app at it and stores one
 * exception row. enviarExcepciones finishes asynchronously, so enviarYEsperar uses the count of
 * "raw " log lines under the ManejoExcepciones tag as its completion signal before the table is
 * checked.
 */
package sas.sipremcol.co.conpes.utilidades;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import sas.sipremcol.co.conpes.database.AppDbManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManejoExcepcionesTest {

    private final MockWebServer server = new MockWebServer();
    private Context context;
    private AppDbManager db;

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("sipremcol.servidor", server.url("/").toString());
        context = RuntimeEnvironment.getApplication();
        db = new AppDbManager(context);
        // The one row every test begins with.
        db.insertarExcepcion("tecnico1", "sipremcol", "2024-03-01", "10:00:00", "class X", "fallo", "en el login", "extra");
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("sipremcol.servidor");
        server.shutdown();
    }

    @Test
    public void okExcepcionBorraLasExcepcionesEnviadas() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"mensaje\":\"ok_excepcion\"}"));

        enviarYEsperar(1);

        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/servicio/vistas/OMM.php", request.getPath());
        String cuerpo = request.getBody().readUtf8();
        // Form-encoded body whose fields are joined by commas (%2C), starting with user and
        // company.
        assertTrue(cuerpo, cuerpo.startsWith("accion=setExcepciones&datos=tecnico1%2Csipremcol%2C2024-03-01"));
        assertEquals(0, contarExcepciones());
    }

    @Test
    public void otraRespuestaOErrorLasConserva() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"mensaje\":\"fail\"}"));
        // One response for each of the two sends below: a wrong mensaje, then HTTP 500.
        server.enqueue(new MockResponse().setResponseCode(500));

        enviarYEsperar(1);
        // The log count adds up across sends, so the second send waits for the second raw line.
        enviarYEsperar(2);

        assertEquals(1, contarExcepciones());
    }

    /** Sends and waits until the callback logged its "raw" line for the n-th time. */
    private void enviarYEsperar(int n) throws InterruptedException {
        ManejoExcepciones.enviarExcepciones(context);
        // At most 500 rounds of 10 ms, about five seconds; each round drains the main looper so
        // callbacks posted to it can run.
        for (int i = 0; i < 500 && contarRaw() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the callback did not log within the wait.
        assertEquals(n, contarRaw());
    }

    private long contarRaw() {
        return ShadowLog.getLogsForTag("ManejoExcepciones").stream().filter(l -> l.msg.startsWith("raw ")).count();
    }

    private int contarExcepciones() {
        Cursor c = db.realizarQuery("SELECT COUNT(*) FROM excepciones", null);
        c.moveToFirst();
        int n = c.getInt(0);
        // Closed here because the helper returns only the number.
        c.close();
        return n;
    }
}
