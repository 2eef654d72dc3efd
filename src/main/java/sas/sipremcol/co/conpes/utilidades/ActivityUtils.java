/*
 * Helpers for screens that take photos and need runtime permissions. One overload launches the
 * camera from a Fragment and the other from an Activity; both start the intent built by
 * FotoDeCamara under the given request code, so the picture comes back to that component's
 * onActivityResult. The permission check inspects six dangerous permissions and can ask for all
 * the missing ones in a single dialog.
 */
package sas.sipremcol.co.conpes.utilidades;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.kosalgeek.android.photoutil.GalleryPhoto;

import java.io.IOException;
import java.util.ArrayList;

public class ActivityUtils {

    /**
     * Calling the fragment's startActivityForResult routes the result to the fragment rather than
     * to its host activity, and onActivityResult must match cod_camara to recognise it.
     */
    public static void pedirImgCamaraOrGaleria(Fragment fragment, Activity actividad, FotoDeCamara fotoDeCamara, GalleryPhoto galleryPhoto, int cod_camara, int cod_galeria){
        try {
            fragment.startActivityForResult( fotoDeCamara.takePhotoIntent(), cod_camara  );
        } catch (IOException e) {
            // When takePhotoIntent throws IOException no activity starts, so no result ever
            // arrives. The error is reported to Crashlytics and the user sees a short toast.
            e.printStackTrace();
            Crashlytics.logException(e);
            Log.e( "", "Error al tomar la foto " + e.getClass() + " " + e.getMessage() );
            Toast.makeText(fragment.getContext(), "No se pudo iniciar la camara.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as the Fragment overload, except that the result returns to the activity itself.
     */
    public static void pedirImgCamaraOrGaleria( Activity actividad, FotoDeCamara fotoDeCamara, GalleryPhoto galleryPhoto, int cod_camara, int cod_galeria){
        try {
            actividad.startActivityForResult( fotoDeCamara.takePhotoIntent(), cod_camara  );
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            Log.e( "", "Error al tomar la foto " + e.getClass() + " " + e.getMessage() );
            Toast.makeText(actividad, "No se pudo iniciar la camara.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when all six permissions were already granted at call time. The request is
     * asynchronous, so the return value always reflects the state before any dialog; the user's
     * answer arrives in onRequestPermissionsResult with PERMISSION_ALL as the request code.
     */
    public static boolean estanLosPermisosConsedidos(Activity actividad, int PERMISSION_ALL, boolean pedir_todos) {
        ArrayList<String> permisos = new ArrayList<>() ;

        boolean todosConcedidos = true;
        boolean permisoCamara = ContextCompat.checkSelfPermission(actividad, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean permisoAlmacenamientoEscribir = ContextCompat.checkSelfPermission(actividad, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean permisoAlmacenamientoLeer = ContextCompat.checkSelfPermission(actividad, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean permisoUbicacionFina = ContextCompat.checkSelfPermission(actividad, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean permisoUbicacionGruesa = ContextCompat.checkSelfPermission(actividad, Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED;
        boolean permisoLeerTelefono = ContextCompat.checkSelfPermission(actividad, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;


        // Each missing permission both joins the request list and clears the flag, so the list is
        // empty exactly when the method returns true.
        if(!permisoCamara){
            permisos.add( Manifest.permission.CAMERA );
            todosConcedidos = false;
        }
        if(!permisoAlmacenamientoEscribir){
            permisos.add( Manifest.permission.WRITE_EXTERNAL_STORAGE );
            todosConcedidos =false;
        }
        if(!permisoAlmacenamientoLeer){
            permisos.add( Manifest.permission.READ_EXTERNAL_STORAGE );
            todosConcedidos = false;
        }
        if(!permisoUbicacionFina){
            permisos.add( Manifest.permission.ACCESS_FINE_LOCATION );
            todosConcedidos = false;
        }
        if(!permisoUbicacionGruesa){
            permisos.add( Manifest.permission.ACCESS_COARSE_LOCATION );
            todosConcedidos = false;
        }
        if(!permisoLeerTelefono){
            permisos.add( Manifest.permission.READ_PHONE_STATE );
            todosConcedidos = false;
        }
        // With pedir_todos false the method only reports. Example: if camera and phone state are
        // missing and pedir_todos is true, one request asks for those two permissions and the
        // method returns false.
        if(!permisos.isEmpty() && pedir_todos) {
            ActivityCompat.requestPermissions(actividad, permisos.toArray(new String[permisos.size()]), PERMISSION_ALL);
        }
        return todosConcedidos;
    }
}
