/*
 * Tests the permission and camera helpers against Anfitrion, a bare AppCompat activity that counts
 * how often PermissionsUtils calls its PostVerify run(). Permissions are granted through the
 * Robolectric application shadow, and requests or started intents are read back from the activity
 * shadow. The cases cover missing permissions shown through a dialog, all granted, a repeated
 * denial, ActivityUtils requesting only what is missing, and the camera intent depending on the
 * target folder.
 */
package sas.sipremcol.co.conpes.utilidades;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import sas.sipremcol.co.conpes.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermisosTest {

    public static class Anfitrion extends AppCompatActivity implements PermissionsUtils.PostVerify {
        /**
         * Incremented only by run(), so it shows whether the permission check passed.
         */
        int ejecuciones;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate because AppCompat widgets, such as the AlertDialog, need
            // an AppCompat theme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void run() {
            ejecuciones++;
        }
    }

    /**
     * The six runtime permissions that ActivityUtils checks.
     */
    private static final String[] SEIS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    private Anfitrion anfitrion() {
        return Robolectric.buildActivity(Anfitrion.class).setup().get();
    }

    @Test
    public void permisosFaltantesSePidenPorElDialogo() {
        Anfitrion actividad = anfitrion();
        new PermissionsUtils(actividad).verify();

        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        // The request is made only after the positive button is pressed; idling runs the click's
        // pending work.
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest pedido = shadowOf(actividad).getLastRequestedPermission();
        // PermissionsUtils uses request code 466 for its own request.
        assertEquals(466, pedido.requestCode);
        assertTrue(Arrays.asList(pedido.requestedPermissions).contains(Manifest.permission.CAMERA));
        // run() is not called while permissions are still pending.
        assertEquals(0, actividad.ejecuciones);
    }

    @Test
    public void conTodosConcedidosCorrePostVerify() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(SEIS);
        // These four are granted too, so no permission is left missing and run() is called once
        // with no dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.VIBRATE, Manifest.permission.FOREGROUND_SERVICE);
        Anfitrion actividad = anfitrion();

        new PermissionsUtils(actividad).verify();

        assertEquals(1, actividad.ejecuciones);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unPermisoNegadoSigueFaltando() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.VIBRATE, Manifest.permission.FOREGROUND_SERVICE);
        // Negada una vez: el sistema pide explicar la camara
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Anfitrion actividad = anfitrion();

        // A denied camera result does not run PostVerify; a dialog is shown again.
        new PermissionsUtils(actividad).forRequestPermissionResult(new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(0, actividad.ejecuciones);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void activityUtilsPideSoloLosSeisQueFaltan() {
        Anfitrion actividad = anfitrion();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // With camera granted, the other five are requested with the caller's code 7, and the
        // method returns false.
        assertFalse(ActivityUtils.estanLosPermisosConsedidos(actividad, 7, true));
        ShadowActivity.PermissionsRequest pedido = shadowOf(actividad).getLastRequestedPermission();
        assertEquals(7, pedido.requestCode);
        List<String> pedidos = Arrays.asList(pedido.requestedPermissions);
        assertEquals(5, pedidos.size());
        assertFalse(pedidos.contains(Manifest.permission.CAMERA));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SEIS);
        // A new activity, so the request recorded on the first one cannot be mistaken for a new
        // request.
        Anfitrion otra = anfitrion();
        assertTrue(ActivityUtils.estanLosPermisosConsedidos(otra, 8, true));
        assertNull(shadowOf(otra).getLastRequestedPermission());
    }

    @Test
    public void laCamaraSeAbreConSuCodigoSoloSiHayCarpeta() {
        Anfitrion actividad = anfitrion();
        Constantes.crearRutaCarpetaImg();

        // Code 21 is for the camera and 22 for the gallery; the gallery argument is null here.
        ActivityUtils.pedirImgCamaraOrGaleria(actividad, new FotoDeCamara(actividad, Constantes.getRutaDestinoImg("foto")), null, 21, 22);

        ShadowActivity.IntentForResult pedido = shadowOf(actividad).getNextStartedActivityForResult();
        assertEquals(21, pedido.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.intent.getAction());
        Uri salida = pedido.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is passed as a content URI rather than a file path.
        assertEquals("content", salida.getScheme());

        // The folder does not exist, so no camera activity is started.
        ActivityUtils.pedirImgCamaraOrGaleria(actividad, new FotoDeCamara(actividad, new File("/no/existe/foto.png")), null, 21, 22);
        assertNull(shadowOf(actividad).getNextStartedActivityForResult());
    }
}
