/*
 * Tests the sync that the login starts, on a successful run, a server error and a duplicate-key
 * error. setUp routes the app to a MockWebServer, prepares the device and records the success and
 * error sync broadcasts. entrar logs in and returns the started service intent without running it;
 * each test enqueues the sync responses in the order the service asks for them, runs the service
 * and waits for a broadcast. The success test also follows the hand-off from the login screen to
 * the main screen.
 */
package sas.sipremcol.co.conpes.services.intentservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.activities.BandejaMensajesSipremActivity;
import sas.sipremcol.co.conpes.activities.LoginActivity;
import sas.sipremcol.co.conpes.activities.LoginPrueba;
import sas.sipremcol.co.conpes.activities.MainActivity;
import sas.sipremcol.co.conpes.database.AppDbManager;
import sas.sipremcol.co.conpes.utilidades.Constantes;
import sas.sipremcol.co.conpes.utilidades.ManagerLogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sas.sipremcol.co.conpes.activities.LoginPrueba.consultar;
import static sas.sipremcol.co.conpes.activities.LoginPrueba.esperar;

@RunWith(RobolectricTestRunner.class)
public class SyncDatosLoginIntentServiceTest {

    private MockWebServer servidor;
    /**
     * Filled by receptor in arrival order; only the success and error sync actions are registered.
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
        System.setProperty("sipremcol.servidor", servidor.url("/").toString());
        LoginPrueba.prepararDispositivo();
        IntentFilter filtro = new IntentFilter(Constantes.ACCION_FIN_EXITOSO_SYNC);
        filtro.addAction(Constantes.ACCION_ERROR_SYNC);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receptor, filtro);
    }

    @After
    public void tearDown() throws Exception {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receptor);
        System.clearProperty("sipremcol.servidor");
        servidor.shutdown();
    }

    /**
     * Login con la hora del servidor 2 minutos atras, dentro de la ventana de 5 minutos aunque la
     * respuesta pierda los segundos y la maquina tarde en comprobarla; el servicio que arranca.
     */
    private Intent entrar(LoginActivity login) throws Exception {
        // 2 * 60_000 ms = 120 000 ms, so the server time is two minutes old: inside the
        // five-minute window with room to spare.
        servidor.enqueue(LoginPrueba.respuestaLogin("ok_login", new Date(System.currentTimeMillis() - 2 * 60_000)));
        LoginPrueba.entrar(login, "tec1", "clave", "emp");
        assertTrue(esperar(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
        // Robolectric only records the start, so the caller runs this intent itself.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void laSincronizacionRellenaLaBaseYAbreElMain() throws Exception {
        AppDbManager db = new AppDbManager(RuntimeEnvironment.getApplication());
        // Stale rows that the sync must replace: afterwards only the server's client and orders
        // remain, and viejo and 999 are gone.
        db.ejecutarSQL("INSERT INTO clientes (nif, nombre) VALUES ('viejo', 'Cliente viejo')", null);
        db.ejecutarSQL("INSERT INTO open_ordenes (NUM_OS, ESTADO2) VALUES ('999', 2)", null);
        LoginActivity login = LoginPrueba.abrirLogin();
        Intent servicio = entrar(login);
        assertEquals(SyncDatosLoginIntentService.class.getName(), servicio.getComponent().getClassName());

        // First sync reply: the tables to refill and their SQL, where one string holds two INSERTs
        // split by a semicolon, plus one order request to store.
        servidor.enqueue(new MockResponse().setBody("{\"tabla\":[\"clientes\",\"open_ordenes\"],\"cadena\":["
                + "\"INSERT INTO clientes (nif, nombre) VALUES ('tec1', 'Tecnico Uno')\","
                + "\"INSERT INTO open_ordenes (NUM_OS, NUM_LOTE, NIC, ESTADO2) VALUES ('1001', 'L1', 'N1', 2);"
                + "INSERT INTO open_ordenes (NUM_OS, NUM_LOTE, NIC, ESTADO2) VALUES ('1002', 'L1', 'N2', 2)\"],"
                + "\"peticionesOrdenes\":[{\"idServer\":7,\"orden\":\"2001\",\"estado\":1}]}"));
        // This second reply answers the pedirOrdenesNuevas request, which is the third request
        // after the login and tablas calls.
        servidor.enqueue(new MockResponse().setBody("{\"tabla\":[\"open_datosum\"],\"cadena\":["
                + "\"INSERT INTO open_datosum (NIC, NUM_LOTE, MUNICIPIO) VALUES ('N1', 'L1', 'Soledad')\"]}"));
        // Third reply: the security answers for tec1, later read back from
        // principal_respuestas_seguridad.
        servidor.enqueue(new MockResponse().setBody("{\"principal_respuestas_seguridad\":"
                + "[{\"usuario\":\"tec1\",\"fecha\":\"2024-05-02\",\"respuestas\":\"1,2\",\"estado\":1}]}"));

        Robolectric.buildIntentService(SyncDatosLoginIntentService.class, servicio).create().handleIntent();
        assertTrue(esperar(() -> avisos.contains(Constantes.ACCION_FIN_EXITOSO_SYNC)));

        // Drops the login request; the next one is the tablas call.
        servidor.takeRequest();
        RecordedRequest tablas = servidor.takeRequest();
        assertEquals("/serviciosCONPES/tablas2.php", tablas.getPath());
        // bd is bd_prueba, the empresa that ends up in the login row, not the emp typed on the
        // form.
        assertEquals("username=tec1&bd=bd_prueba", tablas.getBody().readUtf8());
        // The order numbers just loaded, 1001 and 1002, joined by a comma and ending in #,
        // form-encoded as %2C and %23.
        assertEquals("accion=pedirOrdenesNuevas&user=tec1&bd=bd_prueba&ordenes=1001%2C1002%23",
                servidor.takeRequest().getBody().readUtf8());
        assertEquals("Tecnico Uno", consultar("SELECT group_concat(nombre) FROM clientes"));
        // Both orders move from state 2 to 1 after they are requested from the server.
        assertEquals("1001:1,1002:1", consultar("SELECT group_concat(NUM_OS || ':' || ESTADO2) FROM open_ordenes"));
        assertEquals("2001", consultar("SELECT group_concat(orden) FROM peticiones_ordenes"));
        assertEquals("Soledad", consultar("SELECT MUNICIPIO FROM open_datosum WHERE NIC = 'N1'"));
        assertEquals("1,2", consultar("SELECT respuestas FROM principal_respuestas_seguridad"));
        assertEquals("tec1|bd_prueba", consultar("SELECT usuario || '|' || empresa FROM login WHERE accion = 'login'"));
        // La contraseña no queda en claro, y el login se reconoce con ella
        assertNotEquals("clave", consultar("SELECT pass FROM login"));
        assertTrue(ManagerLogin.primerLogin(login, "tec1", "clave"));

        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The login screen finishes once Main is started, so Back does not return to it.
        assertTrue(login.isFinishing());
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Builds Main from the captured intent and checks that its messages button opens the
        // message tray.
        mainActivity.findViewById(R.id.button_mensajes).performClick();
        assertEquals(BandejaMensajesSipremActivity.class.getName(),
                shadowOf(mainActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unServidorQueFallaAvisaErrorSync() throws Exception {
        LoginActivity login = LoginPrueba.abrirLogin();
        Intent servicio = entrar(login);
        // The first sync request gets HTTP 500.
        servidor.enqueue(new MockResponse().setResponseCode(500));

        Robolectric.buildIntentService(SyncDatosLoginIntentService.class, servicio).create().handleIntent();

        assertTrue(esperar(() -> avisos.contains(Constantes.ACCION_ERROR_SYNC)));
        assertFalse(avisos.contains(Constantes.ACCION_FIN_EXITOSO_SYNC));
        // No login row is stored when the sync fails.
        assertEquals(null, consultar("SELECT usuario FROM login"));
    }

    @Test
    public void unaLlaveRepetidaSeGuardaYSeReporta() throws Exception {
        LoginActivity login = LoginPrueba.abrirLogin();
        Intent servicio = entrar(login);
        // Two INSERTs with the same id 1 in one string, so the second breaks the key constraint.
        servidor.enqueue(new MockResponse().setBody("{\"tabla\":[\"irregularidades\"],\"cadena\":[\""
                + "INSERT INTO irregularidades (id, irregularidad) VALUES (1, 'Puente');"
                + "INSERT INTO irregularidades (id, irregularidad) VALUES (1, 'Puente')\"]}"));
        // Reply for the exception report sent after the failure.
        servidor.enqueue(new MockResponse().setBody("{\"mensaje\":\"ok_excepcion\"}"));

        Robolectric.buildIntentService(SyncDatosLoginIntentService.class, servicio).create().handleIntent();

        assertTrue(esperar(() -> avisos.contains(Constantes.ACCION_ERROR_SYNC)));
        servidor.takeRequest();
        // Skips the login and tablas requests to reach the report.
        servidor.takeRequest();
        RecordedRequest reporte = servidor.takeRequest();
        assertEquals("/servicio/vistas/OMM.php", reporte.getPath());
        // The report body names the exception class.
        assertTrue(reporte.getBody().readUtf8().contains("SQLiteConstraintException"));
        // Polled, because the stored exceptions are deleted only after the ok_excepcion reply has
        // been handled.
        assertTrue(esperar(() -> "0".equals(consultar("SELECT COUNT(*) FROM excepciones"))));
    }
}
