/*
 * Tests that a login with executed orders pending (state 3) starts the order-sending service
 * instead of the sync, and checks what that service posts and how it updates the local database.
 * setUp points the app at a MockWebServer through a system property, prepares the device,
 * registers a receiver for the start and end broadcasts, and seeds a login row and a few orders.
 * entrarYEnviar performs the login, checks which service was started, runs that service by hand
 * and consumes the login request. Each test then checks the database for an accepted or a rejected
 * package. Responses must be enqueued in request order: the login response first, then the package
 * response.
 */
package sas.sipremcol.co.conpes.services.intentservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import sas.sipremcol.co.conpes.activities.LoginPrueba;
import sas.sipremcol.co.conpes.database.AppDbManager;
import sas.sipremcol.co.conpes.utilidades.Constantes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sas.sipremcol.co.conpes.activities.LoginPrueba.consultar;
import static sas.sipremcol.co.conpes.activities.LoginPrueba.esperar;

@RunWith(RobolectricTestRunner.class)
public class EnviarOrdenesEjecutadasIntentServicesTest {

    /**
     * Created and started fresh in setUp and shut down in tearDown, so each test sees only its own
     * queued responses and recorded requests.
     */
    private MockWebServer servidor;
    /**
     * Action names in the order they arrive; the assertions compare the whole list, so an extra or
     * repeated broadcast fails the test.
     */
    private final List<String> avisos = new ArrayList<>();
    private final BroadcastReceiver receptor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            avisos.add(intent.getAction());
        }
    };

    @Before
    public void setUp() throws Exception {
        servidor = new MockWebServer();
        servidor.start();
        // The app reads its base URL from this property; tearDown clears it so it does not outlive
        // this test.
        System.setProperty("sipremcol.servidor", servidor.url("/").toString());
        LoginPrueba.prepararDispositivo();
        IntentFilter filtro = new IntentFilter(Constantes.ACCION_INICIO_ENVIAR_ORDENES);
        filtro.addAction(Constantes.ACCION_FIN_ENVIAR_ORDENES);
        // Registered on the application's shared LocalBroadcastManager, so tearDown must
        // unregister it or it would keep collecting into this instance's list.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receptor, filtro);

        AppDbManager db = new AppDbManager(RuntimeEnvironment.getApplication());
        // The package must carry this row's usuario and empresa (tec1, bd_prueba), not the empresa
        // typed on the login form.
        db.ejecutarSQL("INSERT INTO login (usuario, empresa, accion) VALUES ('tec1', 'bd_prueba', 'login')", null);
        // Only 1001 is in state 3, so the package should hold exactly one order; 1002 in state 2
        // is the control row that must not change.
        db.ejecutarSQL("INSERT INTO open_ordenes (NUM_OS, NUM_LOTE, NIC, ESTADO2) VALUES ('1001', 'L1', 'N1', 3)", null);
        db.ejecutarSQL("INSERT INTO open_ordenes (NUM_OS, NUM_LOTE, NIC, ESTADO2) VALUES ('1002', 'L1', 'N2', 2)", null);
        // C1 is the CONPES order in state 3; its acta A1 from conpes_principal should appear under
        // ordenesConpes.
        db.ejecutarSQL("INSERT INTO conpes_prinest (num_orden, estado) VALUES ('C1', 3)", null);
        db.ejecutarSQL("INSERT INTO conpes_principal (num_orden, acta) VALUES ('C1', 'A1')", null);
    }

    @After
    public void tearDown() throws Exception {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receptor);
        System.clearProperty("sipremcol.servidor");
        servidor.shutdown();
    }

    /** El login con ordenes en estado 3 arranca el envio (y no la sincronizacion); se corre con su intent. */
    private void entrarYEnviar(MockResponse respuestaPaquete) throws Exception {
        // Login response stamped with the current time, so the server-time check on login passes.
        servidor.enqueue(LoginPrueba.respuestaLogin("ok_login", new Date()));
        LoginPrueba.entrar(LoginPrueba.abrirLogin(), "tec1", "clave", "emp");
        // Robolectric only records started services, so the test polls until one is recorded and
        // then runs it itself.
        assertTrue(esperar(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
        Intent servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(EnviarOrdenesEjecutadasIntentServices.class.getName(), servicio.getComponent().getClassName());
        // A second started service would be the sync; null here proves that only the sending
        // service was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Enqueued only now because MockWebServer answers in FIFO order and the login already used
        // the first response.
        servidor.enqueue(respuestaPaquete);
        Robolectric.buildIntentService(EnviarOrdenesEjecutadasIntentServices.class, servicio).create().handleIntent();
        assertTrue(esperar(() -> avisos.contains(Constantes.ACCION_FIN_ENVIAR_ORDENES)));
        // The receiver listens to just these two actions, so this proves each was sent exactly
        // once, start before end.
        assertEquals(Arrays.asList(Constantes.ACCION_INICIO_ENVIAR_ORDENES, Constantes.ACCION_FIN_ENVIAR_ORDENES), avisos);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Discards the recorded login request, so the caller's next takeRequest returns the
        // package request.
        servidor.takeRequest();
    }

    @Test
    public void enviaLasOrdenesListasYLasSacaDelEstado3() throws Exception {
        entrarYEnviar(new MockResponse().setBody("{\"mensaje\":\"ok_ordenes\"}"));

        RecordedRequest pedido = servidor.takeRequest();
        assertEquals("/serviciosCONPES/recibirOrdenes.php", pedido.getPath());
        JsonObject paquete = new JsonParser().parse(pedido.getBody().readUtf8()).getAsJsonObject();
        assertEquals("tec1", paquete.get("usuario").getAsString());
        assertEquals("bd_prueba", paquete.get("empresa").getAsString());
        assertEquals(1, paquete.getAsJsonArray("ordenes").size());
        assertEquals("1001", paquete.getAsJsonArray("ordenes").get(0).getAsJsonObject().get("NUM_OS").getAsString());
        assertEquals("A1", paquete.getAsJsonArray("ordenesConpes").get(0).getAsJsonObject().get("acta").getAsString());

        // 1001 moves from state 3 to 6 once the server replies ok_ordenes; 1002 keeps state 2.
        assertEquals("1001:6,1002:2", consultar("SELECT group_concat(NUM_OS || ':' || ESTADO2) FROM open_ordenes"));
        assertEquals("6", consultar("SELECT estado FROM conpes_prinest"));
        // The accepted package is archived with its JSON, which includes order 1001.
        assertTrue(consultar("SELECT datos FROM paquetesjson_enviados").contains("\"NUM_OS\":\"1001\""));
    }

    @Test
    public void sinElOkDelServidorLasOrdenesSiguenEnEstado3() throws Exception {
        // Any mensaje other than ok_ordenes counts as a rejection.
        entrarYEnviar(new MockResponse().setBody("{\"mensaje\":\"fail\"}"));

        assertEquals("3", consultar("SELECT ESTADO2 FROM open_ordenes WHERE NUM_OS = '1001'"));
        assertEquals("3", consultar("SELECT estado FROM conpes_prinest"));
        // null means no package row was archived.
        assertNull(consultar("SELECT datos FROM paquetesjson_enviados"));
    }
}
