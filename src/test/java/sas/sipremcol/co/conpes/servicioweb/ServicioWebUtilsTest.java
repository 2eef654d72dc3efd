package sas.sipremcol.co.conpes.servicioweb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ServicioWebUtilsTest {

    private final MockWebServer servidor1 = new MockWebServer();
    private final MockWebServer servidor2 = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        System.clearProperty("sipremcol.servidor");
        servidor1.shutdown();
        servidor2.shutdown();
    }

    @Test
    public void elAjusteLlevaLaDireccionFijaYSigueSusCambios() throws Exception {
        servidor1.enqueue(new MockResponse().setBody("{\"mensaje\":\"ok_excepcion\"}"));
        servidor2.enqueue(new MockResponse().setBody("{\"mensaje\":\"fail_user\"}"));
        System.setProperty("sipremcol.servidor", servidor1.url("/").toString());

        // The absolute http://203.0.113.10/... of enviarExceciones reaches the set server
        assertEquals("ok_excepcion", ServicioWebUtils.getServicioWeb().enviarExceciones("setExcepciones", "").execute().body().getMensaje());
        RecordedRequest request = servidor1.takeRequest();
        assertEquals("/servicio/vistas/OMM.php", request.getPath());
        assertEquals("sas.sipremcol.co.conpes", request.getHeader("X-Siprem-App"));

        System.setProperty("sipremcol.servidor", servidor2.url("/").toString());
        assertEquals("fail_user", ServicioWebUtils.getServicioWeb().enviarLogin("login", "u", "p", "c", "t", "1.0").execute().body().getMensaje());
        assertEquals("/serviciosCONPES/OMM.php", servidor2.takeRequest().getPath());
    }
}
