/*
 * Checks a fixed list of Android permissions and keeps asking until all are granted, then hands
 * control to the activity through PostVerify. verify collects the missing ones, shows a dialog
 * naming them, and its button requests the whole list with code 466. The activity must pass its
 * permission result to forRequestPermissionResult, which repeats verify on any denial. The
 * activity given to the constructor must implement PostVerify, since it is cast and run once
 * nothing is missing.
 */
package sas.sipremcol.co.conpes.utilidades;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PermissionsUtils {

    /**
     * Parallel to permissionsName: entry i of one matches entry i of the other, so both arrays
     * must change together.
     */
    private static String[] permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private String[] permissionsName = {
            "Acceso a la localización extensa",
            "Acceso a la localización exacta",
            "Acceso al estado de la red",
            "Internet",
            "Estado del teléfono",
            "Vibración",
            "Cámara",
            "Escritora del almacenamiento",
            "Lectura del almacenamiento"
    };

    private Activity activity;
    private PostVerify postVerify;

    public PermissionsUtils(Activity activity) {
        this.activity = activity;

        // On Android P and later slot 8 is swapped for FOREGROUND_SERVICE; permissions is static,
        // so the swap affects every instance, while the name array belongs to this instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            permissions[8] = Manifest.permission.FOREGROUND_SERVICE;
            permissionsName[8] = "Servicion en segundo plano";
        }
    }

    private List<String> verifyMissing() {
        Timber.v("[verifyIfAreGranted] - initialize the verify of permissions");
        List<String> missing = new ArrayList<>();

        // Below Android M nothing is reported missing, so verify goes straight to run.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            for (int i = 0; i < permissions.length; i++)
                if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED)
                    missing.add(permissionsName[i]);
        }

        return missing;
    }

    public void verify() {
        List<String> missing = verifyMissing();
        Timber.v("[verify] - start verify method with %s permissions to need to request", missing.size());

        if (missing.size() > 0) {
            requestDialog(missing);
        } else {
            postVerify = (PostVerify) activity;
            postVerify.run();
        }
    }

    private void requestDialog(List<String> missing) {
        Timber.v("[verifyIfAreGranted] - are permissions with have to be accept, show the dialog");

        StringBuilder descriptionMissing = new StringBuilder("Se necesita conceder los siguientes permisos para poder utilizar la aplicación. \n\n");

        for (int i = 0; i < missing.size(); i++) descriptionMissing.append(" - ").append(missing.get(i)).append("\n");

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(descriptionMissing.toString())
                .setPositiveButton("continuar", (dialog1, which) -> ActivityCompat.requestPermissions(activity, permissions, 466))
                .create();

        dialog.show();
    }

    public interface PostVerify {
        void run();
    }

    public void forRequestPermissionResult(String[] permissions, int[] grantResults) {
        Timber.v("[onRequestPermissionsResult] - permissions size: %s and %s are granted", permissions.length, grantResults.length);

        // A length mismatch, such as the empty arrays Android returns when the request is
        // interrupted, counts as a denial; otherwise every result must be PERMISSION_GRANTED.
        boolean concedidos = grantResults.length == permissions.length;
        for (int resultado : grantResults) concedidos &= resultado == PackageManager.PERMISSION_GRANTED;

        if (!concedidos) {
            Toast.makeText(activity, "No fueron concedidos todos los permisos requeridos, los cuales son de carácter obligatorio", Toast.LENGTH_LONG).show();
            // Checking again brings the dialog back until the user grants everything.
            verify();
        } else {
            postVerify = (PostVerify) activity;
            postVerify.run();
        }
    }
}
