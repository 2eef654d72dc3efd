/*
 * Tests the three results subirArchivo can return: success for a 2xx reply, not-successful for
 * HTTP 500, and no-connection when nothing is listening. setUp starts the server, points the app's
 * URL property at it and writes a small file with known content into a temporary folder. tearDown
 * clears the property and stops the server.
 */
package sas.sipremcol.co.conpes.utilidades;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EnviadorArchivosTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    private final MockWebServer server = new MockWebServer();
    private File archivo;

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("sipremcol.servidor", server.url("/").toString());
        archivo = carpeta.newFile("siprem.db");
        // Known content, so the test can find it in the multipart body.
        Files.write(archivo.toPath(), "contenido-bd".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("sipremcol.servidor");
        server.shutdown();
    }

    @Test
    public void subirArchivoLlegaAlServidor() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"mensaje\":\"ok_bd\"}"));

        assertEquals(EnviadorArchivos.ENVIO_EXITOSO, EnviadorArchivos.subirArchivo(archivo.getPath(), "tecnico1", "siprem.db"));

        RecordedRequest request = server.takeRequest();
        assertEquals("/serviciosCONPES/upload_bd.php", request.getPath());
        // Each upload carries an app header holding the package name.
        assertEquals("sas.sipremcol.co.conpes", request.getHeader("X-Siprem-App"));
        String cuerpo = request.getBody().readUtf8();
        // The upload name is user, underscore, file name: tecnico1 + _ + siprem.db.
        assertTrue(cuerpo.contains("filename=\"tecnico1_siprem.db\""));
        assertTrue(cuerpo.contains("contenido-bd"));
    }

    @Test
    public void respuestaNo2xxEsEnvioNoExitoso() {
        server.enqueue(new MockResponse().setResponseCode(500));

        // A 500 reply gives ENVIO_NO_SUCCESFULL rather than NO_CONEXION.
        assertEquals(EnviadorArchivos.ENVIO_NO_SUCCESFULL, EnviadorArchivos.subirArchivo(archivo.getPath(), "tecnico1", "siprem.db"));
    }

    @Test
    public void sinServidorEsNoConexion() throws Exception {
        // Stopping the server before the call makes the connection itself fail.
        server.shutdown();

        assertEquals(EnviadorArchivos.NO_CONEXION, EnviadorArchivos.subirArchivo(archivo.getPath(), "tecnico1", "siprem.db"));
    }
}
