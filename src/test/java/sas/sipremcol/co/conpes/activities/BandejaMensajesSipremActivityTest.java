/*
 * Tests the message inbox under Robolectric against a MockWebServer. Before each test the server
 * URL goes into sipremcol.servidor and a login row for tec7 and empresa1 is stored, so the inbox
 * request carries them. Messages stored in mensajes_siprem show as soon as the activity is set up.
 * The activity then posts to the server, and esperarRespuesta takes that request and waits for the
 * progress layout to hide. The tests cover new messages being added, a refresh that sends the
 * stored ids, the empty view, a failing server and opening a message.
 */
package sas.sipremcol.co.conpes.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.database.AppDbManager;
import sas.sipremcol.co.conpes.utilidades.ManagerLogin;

@RunWith(RobolectricTestRunner.class)
public class BandejaMensajesSipremActivityTest {

    private MockWebServer server;
    private AppDbManager db;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // Set before any activity is built, so the app's web-service calls go to this mock server.
        System.setProperty("sipremcol.servidor", server.url("/").toString());
        // The request body's tecnico and bd fields are expected to match this stored login.
        ManagerLogin.insertarLogin(RuntimeEnvironment.getApplication(), "tec7", "clave", "2024-05-02", "08:00:00", "imei1", "empresa1");
        db = new AppDbManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so that no later test sends requests to a server that has been shut down.
        System.clearProperty("sipremcol.servidor");
        server.shutdown();
    }

    /**
     * Stores one message straight into mensajes_siprem. Its subtitle is "sub " followed by the id,
     * which tocarUnMensajeAbreSusDetalles checks.
     */
    private void guardarMensaje(int id, String titulo, String contenido) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("titulo", titulo);
        cv.put("subtitulo", "sub " + id);
        cv.put("contenido", contenido);
        cv.put("fecha", "2024-05-01");
        cv.put("hora", "10:00");
        db.realizarInsert("mensajes_siprem", cv);
    }

    /**
     * One message as the server returns it: title "Nuevo <id>" and content "texto <id>".
     */
    private static String json(int id) {
        return "{\"id\":" + id + ",\"titulo\":\"Nuevo " + id + "\",\"subtitulo\":\"s\",\"contenido\":\"texto " + id
                + "\",\"fecha\":\"2024-05-02\",\"hora\":\"09:30\"}";
    }

    /** Espera la peticion al servidor y que su respuesta quite el progreso. */
    private RecordedRequest esperarRespuesta(BandejaMensajesSipremActivity activity) throws Exception {
        // Waits up to 5 seconds for the request and returns null if none arrives.
        RecordedRequest pedido = server.takeRequest(5, TimeUnit.SECONDS);
        View progreso = activity.findViewById(R.id.layout_progreso_mensajes);
        // Polls up to 200 times at 10 ms, about 2 seconds in all. Each pass idles the main looper
        // so the reply callback posted to the main thread can run.
        for (int i = 0; i < 200 && progreso.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(View.GONE, progreso.getVisibility());
        return pedido;
    }

    private static RecyclerView recycler(BandejaMensajesSipremActivity activity) {
        return activity.findViewById(R.id.recycler_mensajes_siprem);
    }

    @Test
    public void muestraLosGuardadosYGuardaYMuestraLosNuevos() throws Exception {
        guardarMensaje(1, "Guardado", "viejo");
        BandejaMensajesSipremActivity activity = Robolectric.buildActivity(BandejaMensajesSipremActivity.class).setup().get();
        // Before any reply only the stored message is listed.
        assertEquals(1, recycler(activity).getAdapter().getItemCount());

        // El servidor contesta solo ahora
        server.enqueue(new MockResponse().setBody("[" + json(2) + "]"));

        RecordedRequest pedido = esperarRespuesta(activity);
        String cuerpo = pedido.getBody().readUtf8();
        assertTrue(cuerpo, cuerpo.contains("accion=misMensajes"));
        assertTrue(cuerpo, cuerpo.contains("tecnico=tec7"));
        assertTrue(cuerpo, cuerpo.contains("bd=empresa1"));
        // The mensajes field lists the ids already stored, here the single saved message 1.
        assertTrue(cuerpo, cuerpo.contains("mensajes=1"));

        // The one stored message plus the one new message gives 2.
        assertEquals(2, recycler(activity).getAdapter().getItemCount());
        // The new message is also written to the database.
        assertEquals("texto 2", db.getContenidoMensaje(2));
        recycler(activity).measure(0, 0);
        recycler(activity).layout(0, 0, 480, 800);
        // Row 1 is the new message, placed after the stored one.
        TextView titulo = recycler(activity).getChildAt(1).findViewById(R.id.txt_titulo_mensaje);
        assertEquals("Nuevo 2", titulo.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_no_tiene_mensajes).getVisibility());
    }

    @Test
    public void actualizarPideDeNuevoConLosIdsYaGuardados() throws Exception {
        server.enqueue(new MockResponse().setBody("[" + json(4) + "," + json(9) + "]"));
        server.enqueue(new MockResponse().setBody("[]"));
        BandejaMensajesSipremActivity activity = Robolectric.buildActivity(BandejaMensajesSipremActivity.class).setup().get();
        // With nothing stored yet, the first request sends an empty mensajes field.
        assertTrue(esperarRespuesta(activity).getBody().readUtf8().endsWith("mensajes="));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.item_actualizar_mensajes));

        // The first reply stored ids 4 and 9, so the refresh sends them joined by an encoded
        // comma. The second reply is empty, so the count stays at 2.
        assertTrue(esperarRespuesta(activity).getBody().readUtf8().endsWith("mensajes=4%2C9"));
        assertEquals(2, recycler(activity).getAdapter().getItemCount());
    }

    @Test
    public void sinMensajesMuestraLaVistaVacia() throws Exception {
        server.enqueue(new MockResponse().setBody("[]"));
        BandejaMensajesSipremActivity activity = Robolectric.buildActivity(BandejaMensajesSipremActivity.class).setup().get();
        esperarRespuesta(activity);
        // An empty reply with nothing stored shows the empty view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_no_tiene_mensajes).getVisibility());
    }

    @Test
    public void unFalloDelServidorMuestraSuMensaje() throws Exception {
        guardarMensaje(3, "Guardado", "viejo");
        // A body that is not JSON makes the request fail. The error toast appears, the stored
        // message stays listed and the empty view stays hidden.
        server.enqueue(new MockResponse().setBody("<html>Error interno</html>"));
        BandejaMensajesSipremActivity activity = Robolectric.buildActivity(BandejaMensajesSipremActivity.class).setup().get();
        esperarRespuesta(activity);
        assertEquals("Inconveniente con el servidor, vuelva a intentar.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, recycler(activity).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_no_tiene_mensajes).getVisibility());
    }

    @Test
    public void tocarUnMensajeAbreSusDetalles() throws Exception {
        guardarMensaje(5, "Primero", "contenido cinco");
        guardarMensaje(6, "Segundo", "contenido seis");
        server.enqueue(new MockResponse().setBody("[]"));
        BandejaMensajesSipremActivity activity = Robolectric.buildActivity(BandejaMensajesSipremActivity.class).setup().get();
        esperarRespuesta(activity);
        recycler(activity).measure(0, 0);
        recycler(activity).layout(0, 0, 480, 800);

        // Row 1 is the second stored message, id 6, and its details are checked below.
        recycler(activity).getChildAt(1).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MensajeDetallesActivity.class.getName(), intent.getComponent().getClassName());
        MensajeDetallesActivity detalles = Robolectric.buildActivity(MensajeDetallesActivity.class, intent).setup().get();
        assertEquals("Segundo", ((TextView) detalles.findViewById(R.id.txt_titulo_detalle)).getText().toString());
        assertEquals("sub 6", ((TextView) detalles.findViewById(R.id.txt_subtitulo_detalle)).getText().toString());
        assertEquals("contenido seis", ((TextView) detalles.findViewById(R.id.txt_contenido_detalle)).getText().toString());
    }
}
