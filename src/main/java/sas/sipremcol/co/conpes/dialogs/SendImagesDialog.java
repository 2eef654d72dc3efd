/*
 * Lists the images waiting to be uploaded, lets the user open or replace each one, and starts the
 * upload service. onViewCreated builds the list and registers a local broadcast receiver, and
 * onDestroyView unregisters it. A replacement runs in two steps. tomarImg remembers the image in
 * imagenCambiar and launches the signature screen or the gallery, then onActivityResult stores the
 * new path and updates the database record and the adapter. SyncDataReceiver turns the service's
 * broadcasts into progress dialog changes and list refreshes. On success it tells the host through
 * inFinish and dismisses the dialog.
 */
package sas.sipremcol.co.conpes.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kosalgeek.android.photoutil.GalleryPhoto;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.activities.FirmaActivity;
import sas.sipremcol.co.conpes.activities.ImagenActivity;
import sas.sipremcol.co.conpes.adapters.ImagenesAdapter;
import sas.sipremcol.co.conpes.database.AppDbManager;
import sas.sipremcol.co.conpes.modelos.imagenes.Imagen;
import sas.sipremcol.co.conpes.services.intentservices.EnvioImagenesIntentService;
import sas.sipremcol.co.conpes.utilidades.Constantes;
import sas.sipremcol.co.conpes.utilidades.ManipuladorImagen;

import timber.log.Timber;

public class SendImagesDialog extends DialogFragment implements ImagenesAdapter.ImagenesListener {

    //constantes que hacen referencia al intent
    private static final int INTENT_GALERIA = 951;
    /**
     * Request codes that let onActivityResult tell a signature result (COD_FIRMAR) from a gallery
     * pick (INTENT_GALERIA).
     */
    private static final int COD_FIRMAR = 455;

    private AppDbManager appDbManager;
    private ImagenesAdapter adapterImgs;
    private ProgressDialog progressDialog;
    /**
     * Set by tomarImg before the external screen opens, read in onActivityResult, and set back to
     * null once an update has been attempted.
     */
    private Imagen imagenCambiar;
    /**
     * Must outlive the gallery launch, because onActivityResult uses this same object to turn the
     * returned Uri into a file path.
     */
    private GalleryPhoto galleryPhoto;
    private ArrayList<Imagen> imagenes;
    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so it only receives
     * broadcasts while the view exists.
     */
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * The host activity must implement this; inFinish(RESULT_OK) is called only when the full sync
     * ends while the dialog is showing.
     */
    public interface DialogListener{
        void inFinish(int res);
    }//DialogListener

    public static SendImagesDialog getInstance(){
        SendImagesDialog sendImagesDialog = new SendImagesDialog();
        Bundle bundle = new Bundle();
        sendImagesDialog.setArguments(bundle);
        return sendImagesDialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_send_images, container, false);
        // Unlike the progress dialog, this dialog can be closed with back or an outside touch.
        setCancelable(true);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if(getDialog() != null) {
            Objects.requireNonNull(getDialog().getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        instanceObjects(view);
        instanceBroadcast();
    }

    //FUNCIONES GENERALES*****************************************************************************
    private void instanceObjects(View view){
        // Cannot be cancelled by the user, so it stays up until the receiver dismisses it on an
        // error, a permission error, the end of order sending, or the end of the sync.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Procesando, espere un momento por favor...");

        RecyclerView recyclerViewImages = view.findViewById(R.id.recyclerview_images);
        Button buttonSendImages = view.findViewById(R.id.materialbutton_send_images);

        // The service reports back only through the local broadcasts registered in
        // instanceBroadcast, not through a direct callback.
        buttonSendImages.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), EnvioImagenesIntentService.class);
            intent.setAction(Constantes.ACCION_CORRER_SERVICIO_ENVIAR_IMAGEN);
            Objects.requireNonNull(getContext()).startService(intent);
        });

        appDbManager = new AppDbManager(getActivity());
        // Loaded once here and reloaded only when ACCION_ACTUALIZAR_LISTA_IMAGENES arrives.
        imagenes = appDbManager.getImagenesParaEnviar();
        recyclerViewImages.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewImages.setNestedScrollingEnabled(false);
        adapterImgs = new ImagenesAdapter(getContext(), imagenes, ImagenesAdapter.TIPO_HORIZONTAL);
        // The dialog answers the taps: clickImg opens the image, clickAddImgBorrada replaces it.
        adapterImgs.setListener(this);
        recyclerViewImages.setAdapter(adapterImgs);
    }

    //acciones para el servicio de sincronizar imagenes
    private void instanceBroadcast() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Constantes.ACCION_RUN_SYNC);
        mIntentFilter.addAction(Constantes.ACCION_FIN_EXITOSO_SYNC);
        mIntentFilter.addAction(Constantes.ACCION_INICIO_SYNC);
        mIntentFilter.addAction(Constantes.ACCION_ERROR_PERMISOS_SYNC);
        mIntentFilter.addAction(Constantes.ACCION_ERROR_SYNC);
        mIntentFilter.addAction(Constantes.ACCION_ACTUALIZAR_LISTA_IMAGENES);
        mIntentFilter.addAction(Constantes.ACCION_FIN_ENVIAR_ORDENES);
        mIntentFilter.addAction(Constantes.ACCION_INICIO_ENVIAR_ORDENES);

        //construir el receiver personalizado
        mBroadcastReceiver = new SyncDataReceiver();
        //registrar el receiver con el filtro creado
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getContext()))
                .registerReceiver(mBroadcastReceiver, mIntentFilter);
    }//instanceBroadcast

    // Sin vista el receiver ya no tiene dialogo que actualizar.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so a rebuilt view never leaves two
        // receivers registered.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mBroadcastReceiver);
    }

    //FUNCIONES DE LOS BOTONES************************************************************************
    @Override
    public void clickImg(Imagen imagen, int position) {
        Intent i = new Intent(getContext(), ImagenActivity.class);
        // ImagenActivity gets only the file path, under the key "arg_ruta_imagen".
        i.putExtra("arg_ruta_imagen", imagen.getRuta());
        startActivity(i);
    }//clickImg

    @Override
    public void clickAddImgBorrada(Imagen imagen, int position) { tomarImg(imagen); }//clickAddImgBorrada


    //FUNCIONES INTENT IMAGEN*************************************************************************
    /**
     * Si la imagen es de firma redirige a la pantalla de firmar de lo contrario redirige a la galeria
     */
    private void tomarImg(Imagen imagen){
        // Stored before launching, because the result arrives later in onActivityResult with no
        // reference to the image.
        imagenCambiar = imagen;
        if (imagen.getNombre().equals("Tecnico") || imagen.getNombre().equals("Usuario") ||
                imagen.getNombre().equals("Testigo")){
            Intent i = new Intent(getContext(), FirmaActivity.class);
            // The signature screen gets the role in lowercase, for example "Testigo" becomes
            // "testigo", along with the image's order.
            i.putExtra("quien", imagen.getNombre().toLowerCase());
            i.putExtra("orden", imagen.getOrden());
            startActivityForResult(i, COD_FIRMAR);
        }else{
            galleryPhoto = new GalleryPhoto(getContext());
            startActivityForResult(galleryPhoto.openGalleryIntent(), INTENT_GALERIA);
        }//if
    }//tomarImg

    //intent img o firma
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, and imagenCambiar keeps the last image chosen.
        if(resultCode == Activity.RESULT_OK){
            String ruta = null;
            switch (requestCode) {
                case COD_FIRMAR:
                    // A signature path is used as returned, without copying, and the early return
                    // skips the shared copy block below. A missing "rutaFirma" falls through with
                    // ruta null and reaches the null path toast.
                    ruta = data.getStringExtra("rutaFirma");
                    if (ruta != null){
                        imagenCambiar.setDb(appDbManager);
                        imagenCambiar.setRuta(ruta);
                        imagenCambiar.setEstado("no_enviada");

                        //si se inserto continua
                        if (imagenCambiar.actualizarImagen()){
                            if (adapterImgs.actualizarImagen(imagenCambiar)){
                                Toast.makeText(getContext(), "Imagen insertada",
                                        Toast.LENGTH_SHORT).show();
                            }//si se cargo en el recyclerview
                        }else{
                            Toast.makeText(getContext(), "La imagen no pudo ser actualizada",
                                    Toast.LENGTH_SHORT).show();
                        }//if
                        imagenCambiar = null;

                        //se borra las 4 rutas en las preferencias
                        SharedPreferences settings = Objects.requireNonNull(getContext())
                                .getSharedPreferences("firmas", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("rutaFirmaUsuario", "");
                        editor.putString("rutaFirmaTecnico", "");
                        editor.putString("rutaFirmaTestigo", "");
                        editor.putString("rutaImgFinal","");
                        // commit writes synchronously before the method returns.
                        editor.commit();
                        return;
                    }//if
                    break;
                case INTENT_GALERIA:
                    Uri path = data.getData();
                    galleryPhoto.setPhotoUri(path);
                    // A file that measures 0 KB is rejected before anything is copied, and
                    // imagenCambiar stays set for another try.
                    if (ManipuladorImagen.pesoKBytesFile(galleryPhoto.getPath()) == 0){
                        Toast.makeText(getContext(), "La imagen que eligió no es valida."
                                , Toast.LENGTH_SHORT).show();
                        return;
                    }//si la imagen no tiene ruta correcta
                    ruta = galleryPhoto.getPath();
                    break;
                // Request code 0 leaves ruta null, so this path shows the null path toast and then
                // the check at the end.
                case 0:
                    break;
            }//switch

            // Only gallery picks reach this point with a non-null path, since the signature case
            // returns early.
            if(ruta != null && imagenCambiar != null){
                Constantes.crearRutaCarpetaImg();

                String nombreImagen = imagenCambiar.getRuta();

                // The new file reuses the base name of the image's current path. For example,
                // "/dir/foto_12.jpg" gives indiceBarra = 4 and indicePunto = 12, so the name is "foto_12".
                int indiceBarra = nombreImagen.lastIndexOf('/');
                int indicePunto = nombreImagen.lastIndexOf('.');
                // A path with no slash, or with its only slash at index 0, fails indiceBarra > 0.
                // For example, "/foto.jpg" gives an empty name, and nothing is copied.
                if(indiceBarra > 0 && indicePunto > 0 && nombreImagen.length() > indiceBarra && nombreImagen.length() > indicePunto){
                    nombreImagen = nombreImagen.substring((indiceBarra+1),indicePunto);
                }else{
                    nombreImagen = "";
                }//if

                // A blank base name skips the copy without any message.
                if(nombreImagen.trim().length() > 0){
                    try {
                        //siCopia la imagen a ruta de aplicacion
                        File file = Constantes.getRutaDestinoImg(nombreImagen);
                        // Commons IO copyFile writes the picked file to the destination built from
                        // the base name, replacing an existing file of that name.
                        FileUtils.copyFile(new File(ruta), file);
                        String newRuta = file.getAbsolutePath();

                        imagenCambiar.setDb(appDbManager);
                        imagenCambiar.setRuta(newRuta);
                        // The record now points at the copy and is marked "no_enviada", so it is
                        // sent again.
                        imagenCambiar.setEstado("no_enviada");

                        //si se inserto continua
                        if (imagenCambiar.actualizarImagen()){
                            if (adapterImgs.actualizarImagen(imagenCambiar)){
                                Toast.makeText(getContext(), "Imagen insertada",
                                        Toast.LENGTH_SHORT).show();
                            }//si se cargo en el recyclerview
                        }else{
                            Toast.makeText(getContext(), "La imagen no pudo ser actualizada",
                                    Toast.LENGTH_SHORT).show();
                        }//if
                        // Cleared only after a successful copy. If the copy throws, imagenCambiar
                        // is still set and still holds the old path, which the exception log below
                        // records.
                        imagenCambiar = null;
                    }catch (IOException e) {
                        e.printStackTrace();

                        Timber.e("carga imagen error");
                        Toast.makeText(getContext(), "No se pudo guardar la imagen, revise " +
                                "su almacenamiento y reintente.", Toast.LENGTH_SHORT).show();
                        //guardar error

                        String fecha = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                .format(new Date());

                        String horaActual = new SimpleDateFormat("HH:mm", Locale.getDefault())
                                .format(new Date());

                        appDbManager.
                                insertarExcepcion("","",fecha,horaActual,""+e.getClass(),e.getMessage(),
                                        "No se pudo copiar la imagen a la carpeta sipremImagnes en el login al agregar imagen borrada"
                                        ,"Ruta original "+imagenCambiar.getRuta());
                    }//try
                }//if no tira error
            }else{
                Toast.makeText(getContext(), "La ruta de la imagen es nula, intente de nuevo."
                        , Toast.LENGTH_SHORT).show();
            }//if
        }//if

        // Checked apart from the block above, so a RESULT_OK with request code 0 shows both the
        // null path toast and this message.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Toast.makeText(getContext(), "El cambio de contraseña se realizó correctamente."
                    , Toast.LENGTH_LONG).show();
        }//if
    }//onActivityResult

    // BROADCAST para SYNC************************************************************************************************************************************************************************************************************************************************************************************
    private class SyncDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                Timber.v("Se recibio un intent de SyncService accion: %s", intent.getAction());
                int accionIntent;
                switch (intent.getAction()) {
                    case Constantes.ACCION_INICIO_SYNC:
                        accionIntent = 0;
                        break;
                    case Constantes.ACCION_FIN_EXITOSO_SYNC:
                        accionIntent = 2;
                        break;
                    case Constantes.ACCION_ERROR_SYNC:
                        accionIntent = 3;
                        break;
                    case Constantes.ACCION_ERROR_PERMISOS_SYNC:
                        accionIntent = 4;
                        break;
                    case Constantes.ACCION_ACTUALIZAR_LISTA_IMAGENES:
                        accionIntent = 5;
                        break;
                    case Constantes.ACCION_FIN_ENVIAR_ORDENES:
                        accionIntent = 6;
                        break;
                    case Constantes.ACCION_INICIO_ENVIAR_ORDENES:
                        accionIntent = 1;
                        break;
                    default:
                        // An action not listed here gets -1, which matches no case in the second
                        // switch, so nothing happens.
                        accionIntent = -1;
                        break;
                }//switch intent->getAction
                switch (accionIntent) {
                    case 0://inicio
                    case 1://run
                        // The progress dialog is shown only while this dialog is visible;
                        // getDialog() returning null would throw here.
                        if (Objects.requireNonNull(getDialog()).isShowing()) {
                            progressDialog.show();
                        }
                        break;
                    case 3://error
                        if (Objects.requireNonNull(getDialog()).isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(context, "Error al sincronizar, intente de nuevo.", Toast.LENGTH_SHORT).show();
                        break;
                    case 4://error permisos
                        if (Objects.requireNonNull(getDialog()).isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(context, "Debe conceder los permisos.", Toast.LENGTH_SHORT).show();
                        break;
                    case 5://actualizar lista de imagenes
                        // Reloads from the database on every update broadcast, whether or not the
                        // dialog is showing.
                        imagenes = appDbManager.getImagenesParaEnviar();
                        adapterImgs.setImagenes(imagenes);
                        break;
                    case 2: //finaliza todo
                        // The host hears about success only if the dialog is visible, but the
                        // dialog is dismissed either way.
                        if (Objects.requireNonNull(getDialog()).isShowing()) {
                            progressDialog.dismiss();
                            ((DialogListener) Objects.requireNonNull(getActivity())).inFinish(Activity.RESULT_OK);
                        }
                        dismiss();
                        break;
                    case 6://fin envio de ordenes
                        // The end of order sending only hides the progress dialog; the dialog
                        // stays open until the full sync ends.
                        if (Objects.requireNonNull(getDialog()).isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                }//switch accionIntent
            }//if intent
        }//onReceive
    }//SyncDataReceiver
}//SendImagesDialog
