/*
 * Tests that the image upload service uploads only images whose file exists, marks each uploaded
 * image as sent, and finishes with an error broadcast when another image has no file. Two images
 * of order 1001 are stored: one with a 1 KB file written to the image folder, one whose path is
 * never created. The service is run directly with its action, and the main looper is drained so
 * the broadcasts reach the receiver before the checks.
 */
package sas.sipremcol.co.conpes.services.intentservices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import sas.sipremcol.co.conpes.database.AppDbManager;
import sas.sipremcol.co.conpes.modelos.imagenes.Imagen;
import sas.sipremcol.co.conpes.utilidades.Constantes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnvioImagenesIntentServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Created with the instance but started inside the test; tearDown shuts it down and clears the
     * URL property.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        System.clearProperty("sipremcol.servidor");
        server.shutdown();
    }

    @Test
    public void unaImagenSinArchivoNoSeSubeYElEnvioTerminaEnError() throws Exception {
        // A single response is queued, matching the single upload this test expects.
        server.enqueue(new MockResponse().setBody("ok"));
        server.start();
        // Set after start, because url() needs the port that the running server was given.
        System.setProperty("sipremcol.servidor", server.url("/").toString());
        AppDbManager db = new AppDbManager(context);
        // Creates the image folder so the first image's file can be written under it.
        Constantes.crearRutaCarpetaImg();
        File conArchivo = Constantes.getRutaDestinoImg("1001_se1");
        FileUtils.writeByteArrayToFile(conArchivo, new byte[1024]);
        new Imagen(db, "1001 SE1", "5", conArchivo.getAbsolutePath(), "", "no_enviada", "", "", "1001").insertarImagen();
        // Same folder, but no file is written for this path, so this image cannot be uploaded.
        new Imagen(db, "1001 SE2", "5", Constantes.getRutaDestinoImg("1001_se2").getAbsolutePath(), "", "no_enviada", "", "", "1001").insertarImagen();

        List<String> avisos = new ArrayList<>();
        IntentFilter filtro = new IntentFilter(Constantes.ACCION_INICIO_SYNC);
        filtro.addAction(Constantes.ACCION_ACTUALIZAR_LISTA_IMAGENES);
        filtro.addAction(Constantes.ACCION_FIN_EXITOSO_SYNC);
        filtro.addAction(Constantes.ACCION_ERROR_SYNC);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                avisos.add(intent.getAction());
            }
        }, filtro);

        Intent intent = new Intent(context, EnvioImagenesIntentService.class).setAction(Constantes.ACCION_CORRER_SERVICIO_ENVIAR_IMAGEN);
        Robolectric.buildIntentService(EnvioImagenesIntentService.class, intent).create().handleIntent();
        // LocalBroadcastManager delivers through the main thread, so idling the main looper
        // flushes the pending broadcasts into avisos.
        shadowOf(Looper.getMainLooper()).idle();

        // One request shows the image without a file was never sent.
        assertEquals(1, server.getRequestCount());
        RecordedRequest subida = server.takeRequest();
        assertEquals("/serviciosCONPES/upload_images.php", subida.getPath());
        String cuerpo = subida.getBody().readUtf8();
        // The multipart filename is the stored name plus .png (1001_se1.png); the body also
        // carries the order number 1001.
        assertTrue(cuerpo, cuerpo.contains("filename=\"1001_se1.png\"") && cuerpo.contains("1001"));
        assertEquals(1, db.getImagenes("estado = ?", new String[]{"enviada"}).size());
        // No successful-end broadcast: the run ends in ERROR_SYNC after one list refresh, because
        // one image could not be sent.
        assertEquals(Arrays.asList(Constantes.ACCION_INICIO_SYNC, Constantes.ACCION_ACTUALIZAR_LISTA_IMAGENES,
                Constantes.ACCION_ERROR_SYNC), avisos);
    }
}
