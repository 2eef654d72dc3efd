package sas.sipremcol.co.conpes.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.database.AppDbManager;

import static org.robolectric.Shadows.shadowOf;

/** Entrada por el lanzador, con el dispositivo listo para el login (GPS, red, permisos). */
public class LoginPrueba {

    public static void prepararDispositivo() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.VIBRATE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.FOREGROUND_SERVICE);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    /** La actividad que el manifiesto declara como MAIN/LAUNCHER, creada con ese intent. */
    public static LoginActivity abrirLogin() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(lanzador, 0).activityInfo;
        Class<? extends Activity> clase = Class.forName(info.name).asSubclass(Activity.class);
        return (LoginActivity) Robolectric.buildActivity(clase, lanzador.setClassName(info.packageName, info.name)).setup().get();
    }

    public static void entrar(Activity login, String usuario, String pass, String empresa) {
        ((EditText) login.findViewById(R.id.textinputedittext_username)).setText(usuario);
        ((EditText) login.findViewById(R.id.textinputedittext_password)).setText(pass);
        ((EditText) login.findViewById(R.id.textinputedittext_company)).setText(empresa);
        login.findViewById(R.id.button_entrar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Respuesta del login con la hora del servidor. */
    public static MockResponse respuestaLogin(String mensaje, Date fecha) {
        String hora = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CANADA).format(fecha);
        return new MockResponse().setBody("{\"mensaje\":\"" + mensaje + "\",\"fecha\":\"" + hora + "\",\"empresa\":\"bd_prueba\"}");
    }

    /** Corre el hilo principal hasta que se cumple la condicion (las respuestas llegan por la red). */
    public static boolean esperar(BooleanSupplier condicion) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            // el reloj avanza tambien, para que corran las animaciones y los snackbars en cola
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condicion.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }

    /**
     * Deja cerrar los snackbars que quedan: su gestor es uno solo para todas las pruebas, y guarda el
     * que espera turno con una referencia débil, que el recolector puede borrar antes de mostrarlo.
     */
    public static void cerrarSnackbars() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    public static boolean hayTexto(View vista, String texto) {
        if (vista instanceof TextView && texto.contentEquals(((TextView) vista).getText())) return true;
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                if (hayTexto(((ViewGroup) vista).getChildAt(i), texto)) return true;
            }
        }
        return false;
    }

    public static String consultar(String sql) {
        Cursor cursor = new AppDbManager(RuntimeEnvironment.getApplication()).realizarQuery(sql, null);
        String valor = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return valor;
    }
}
