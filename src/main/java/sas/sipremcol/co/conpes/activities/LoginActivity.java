package sas.sipremcol.co.conpes.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.database.AppDatabase;
import sas.sipremcol.co.conpes.database.AppDbManager;
import sas.sipremcol.co.conpes.dialogs.SendImagesDialog;
import sas.sipremcol.co.conpes.respuestasjson.RespuestaLogin;
import sas.sipremcol.co.conpes.services.intentservices.EnviarOrdenesEjecutadasIntentServices;
import sas.sipremcol.co.conpes.services.intentservices.SyncDatosLoginIntentService;
import sas.sipremcol.co.conpes.servicioweb.ServicioSiprem;
import sas.sipremcol.co.conpes.servicioweb.ServicioWebUtils;
import sas.sipremcol.co.conpes.utilidades.Constantes;
import sas.sipremcol.co.conpes.utilidades.PermissionsUtils;
import sas.sipremcol.co.conpes.utilidades.RedUtils;

import timber.log.Timber;

/**
 * Login screen. It checks the fields and device preconditions, gets the Firebase token, sends the
 * login, checks the device clock against the server time, and then starts either the sync or the
 * sending of pending orders. MainActivity opens when the sync broadcast arrives.
 */
public class LoginActivity extends AppCompatActivity implements PermissionsUtils.PostVerify, SendImagesDialog.DialogListener{

    private final String TAG = "loginActivity";

    private EditText textInputEditTextCompany;
    private EditText textInputEditTextUsername;
    private EditText textInputEditTextPassword;

    private ServicioSiprem servicioSiprem;

    private PermissionsUtils permissionsUtils;

    private AppDbManager appDbManager;
    private ProgressDialog progressDialog;
    private final LocalReceiver localReceiver = new LocalReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //obtenemos la instancia de permissions.
        permissionsUtils = new PermissionsUtils(this);
        // Permission answers come back through onRequestPermissionsResult, which hands them to
        // this same instance.
        permissionsUtils.verify();//verificamos permisos

        //obtenemos la instancia de la db
        AppDatabase.getInstance(getApplicationContext());
        //obtenemos la instancia de appdbmanager
        appDbManager = new AppDbManager(this);

        instanceObjects();// instanciamos los objetos

        servicioSiprem = ServicioWebUtils.getServicioWeb();//obtenemos la instancia del objeto para las peticiones web

        //registramos el filtro para el intent service
        IntentFilter intentFilterSyncService = new IntentFilter();
        // These actions are the Constantes values the services broadcast and LocalReceiver.onReceive
        // compares.
        intentFilterSyncService.addAction(Constantes.ACCION_FIN_EXITOSO_SYNC);
        intentFilterSyncService.addAction(Constantes.ACCION_FIN_ENVIAR_ORDENES);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(localReceiver, intentFilterSyncService);

    }

    private void instanceObjects(){
        Toolbar toolbar = findViewById(R.id.toolbar_app);
        textInputEditTextUsername = findViewById(R.id.textinputedittext_username);
        textInputEditTextPassword = findViewById(R.id.textinputedittext_password);
        textInputEditTextCompany = findViewById(R.id.textinputedittext_company);
        setSupportActionBar(toolbar);
        //instanciamos el progressDialog, este objeto se mostrara cuando se realice el login
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sincronizando, espere un momento por favor...");
        // The dialog is not cancelable, so every ending branch has to dismiss it explicitly, or
        // onPause/onDestroy will.
        progressDialog.setCancelable(false);
    }

    /**
     * Layout click handler. The token is requested only after every check in verificarCampos
     * passes. If the token fails, a toast is shown and the progress dialog never appears.
     */
    public void entrar(View view) {
        if (verificarCampos()){
            //obtenemos el token del dispositivo
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this::loginProcess)
                    .addOnFailureListener(e -> Toast.makeText(LoginActivity.this, "Inconveniente con el token:"+ e.toString(), Toast.LENGTH_SHORT).show());

        }
    }

    /**
     * metodo para el boton de restablecer contraseña en el activity
     * @param view view que se le compartira como parametro
     */
    public void clickRestablecerContrasena(View view) {

        Intent intent = new Intent(this, CambioPassActivity.class);
        startActivityForResult(intent,0);
    }

   /**
     * Logeamos el usuario y envia el token.
     *
     * @param instanceIdResult resultado con el token de Firebase.
     */
    private void loginProcess(InstanceIdResult instanceIdResult){
        // The dialog shown here is dismissed by each callback branch. The only exception is
        // ok_login with the clock in range, which leaves it up while the service runs.
        progressDialog.show();//inicia el spinner
        String usuario = Objects.requireNonNull(textInputEditTextUsername.getText()).toString().trim();
        String pass = Objects.requireNonNull(textInputEditTextPassword.getText()).toString().trim();
        String codEmpresa = Objects.requireNonNull(textInputEditTextCompany.getText()).toString().trim();
        String token = instanceIdResult.getToken();
        // The server answers fail_version when this resource value is outdated.
        String versionApp = getString(R.string.app_version);

        Call<RespuestaLogin> call = servicioSiprem.enviarLogin("login",usuario,pass,codEmpresa,token, versionApp);

        call.enqueue(new Callback<RespuestaLogin>() {

            @Override
            public void onResponse(@NonNull Call<RespuestaLogin> call, @NonNull Response<RespuestaLogin> response) {
                if (response.isSuccessful()) {
                    RespuestaLogin respuestaLogin = response.body();
                    // A successful response with an empty body throws here.
                    Timber.e("mensaje ->%s", Objects.requireNonNull(respuestaLogin).getMensaje());

                    Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorlayout), "", Snackbar.LENGTH_LONG);
                    snackbar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE);

                    // Any message not listed below matches no case, and the progress dialog stays
                    // up.
                    switch (respuestaLogin.getMensaje()){
                        case "fail_user":
                            snackbar.setText("El usuario no existe").show();
                            progressDialog.dismiss();
                            break;
                        case "fail_pass":
                            snackbar.setText("Contraseña incorrecta").show();
                            progressDialog.dismiss();
                            break;
                        case "fail_empresa":
                            snackbar.setText("Código de empresa no valido").show();
                            progressDialog.dismiss();
                            break;
                        case "ok_login":
                            Log.e(TAG, "Login: datos correctos");

                            //comparar hora y fecha del servidor con la hora y fecha del dispositivo
                            String fechaServidor = respuestaLogin.getFecha();
                            // The parse uses the device's default time zone, so the server time
                            // must be expressed in the same zone. The pattern has no seconds, so
                            // the parsed time is always at :00.
                            DateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CANADA);
                            Date dateServidor = null;
                            try {
                                // If parsing fails, dateServidor stays null and the requireNonNull
                                // below throws.
                                dateServidor = format.parse(fechaServidor);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Formateamos la hora actual del dispositivo para registrarla en el log
                            String fechaDispositivo = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date())+
                                    " "+new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());

                            // The window is now -5 min to now +5 min. Seconds are kept, so at
                            // 10:32:40 the bounds are 10:27:40 and 10:37:40, and a server time of
                            // "10:27" (10:27:00) falls outside. The lenient Calendar carries the
                            // hour, so 10:02 minus 5 gives 09:57.
                            Calendar mydate = Calendar.getInstance();
                            mydate.setTime(new Date());

                            mydate.set(Calendar.MINUTE, mydate.get(Calendar.MINUTE) - 5);
                            Date dateMinima = mydate.getTime();

                            // Adds 10 to the already reduced minute, which gives now +5.
                            mydate.set(Calendar.MINUTE, mydate.get(Calendar.MINUTE)+10);
                            Date dateMaxima = mydate.getTime();

                            Log.v(TAG, "(fechaMinima) > 0" + (Objects.requireNonNull(dateServidor).compareTo(dateMinima) > 0));
                            Log.v(TAG, "(fechaMaxima) < 0" + (dateServidor.compareTo(dateMaxima) < 0));

                            //dateServidor.compareTo(dateMinima) >0 revisa si la fecha del servidor es mayor que la fecha minima
                            //vuelve un numero positivo ej 1, si es mayor, o negativo ej -1 si es el valor es menor a la funcion donde es llamada

                            //dateServidor.compareTo(dateMaxima) < 0 revisa si la fecha del servidor es menor a la fecha maxima
                            //vuelve un numero negativo ej -1 si es menor, o positivo ej 1 si el valor es mayor a la funcion donde es llamada

                            //esta formula permite comprobar si la fecha del servidor esta en el intervalo de tiempo deseado
                            //en este caso se permite una diferencia de 5 minutos antes o 5 despues, por eso devuelve un verdadero si
                            //la expresion se cumple

                            if (dateServidor.compareTo(dateMinima) >= 0 && dateServidor.compareTo(dateMaxima) <= 0 ) {//la expresion se evalua como verdadera

                            // Any orders with ESTADO2='3' start the sending service instead of the
                            // sync, so stored orders go out before new data is downloaded.
                            Cursor cursor = appDbManager.realizarQuery("SELECT COUNT(*) as total FROM open_ordenes WHERE ESTADO2='3'", null);
                                // An empty cursor counts as zero orders.
                                if(!cursor.moveToFirst() || cursor.getInt(0) <= 0) {
                                    //si no hay ordenes para enviar
                                    cursor.close();//cerramos el cursor anterior
                                    //inicia el intent service para sincronizacion de los datos del login, borrar y descargar datos nuevos
                                    Intent intentSyncService = new Intent(getApplicationContext(), SyncDatosLoginIntentService.class);
                                    intentSyncService.setAction(Constantes.ACCION_RUN_SYNC);
                                    intentSyncService.putExtra("usuario", textInputEditTextUsername.getText().toString().trim());
                                    // The company sent here comes from the server response, not
                                    // from the typed code.
                                    intentSyncService.putExtra("empresa", respuestaLogin.getEmpresa());
                                    intentSyncService.putExtra("pass", textInputEditTextPassword.getText().toString().trim());
                                    startService(intentSyncService);
                                }else{
                                    //si hay ordenes para enviar se lanza el servicio que las envia
                                    Intent intentEnviarOrdenes = new Intent(getApplicationContext(), EnviarOrdenesEjecutadasIntentServices.class);
                                    intentEnviarOrdenes.setAction(Constantes.ACCION_CORRERO_SERVICIO_ENVIAR_ORDENES);
                                    // The progress dialog is not dismissed on this path either. It
                                    // waits for a broadcast or for onPause.
                                    startService(intentEnviarOrdenes);
                                }
                                // Only the sync branch closes the cursor itself, so this check
                                // covers the other branch.
                                if (!cursor.isClosed()) {
                                    cursor.close();//cerramos el cursor
                                }
                            }else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                builder.setMessage("Debe configurar la hora")
                                        .setPositiveButton("Ir a ajustes", (dialogInterface, i) -> startActivity(new Intent(Settings.ACTION_DATE_SETTINGS)));
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                                // When the clock is out of range, nothing is started and the user
                                // is sent to the date settings.
                                progressDialog.dismiss();
                            }

                            Timber.v("fechaServidor %s", fechaServidor);
                            Timber.v("fechaDispositivo %s", fechaDispositivo);
                            Timber.v("dateServidor %s", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(dateServidor));
                            Timber.v("dateMinima %s", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(dateMinima));
                            Timber.v("dateMaxima %s", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(dateMaxima));
                            break;
                        case "fail_version":
                            // La aplicacion no esta actualizada y debe actualizarla para continuar.
                            Toast.makeText(LoginActivity.this, "Debe actualizar la aplicación.", Toast.LENGTH_LONG).show();
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                            builder.setMessage("Tiene una version antigua de la aplicación, debe actualizarla.")
                                    .setPositiveButton("Actualizar", (dialogInterface, i) -> {
                                        String appPackageName = getPackageName();
                                        Log.v(TAG, "packageName " + appPackageName);
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (android.content.ActivityNotFoundException ee) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                    });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                            progressDialog.dismiss();
                            break;
                        case "cambiar_pass":
                            Intent intent = new Intent(LoginActivity.this, CambioPassActivity.class);
                            // CambioPassActivity receives the typed user name for the forced
                            // password change.
                            intent.putExtra("usuario",textInputEditTextUsername.getText().toString().trim());
                            startActivity(intent);
                            progressDialog.dismiss();
                            break;
                    }
                }else{
                    // A non-2xx response is only logged. The user sees nothing beyond the dialog
                    // closing.
                    Timber.e("Login: isSuccesful es falso");
                    Timber.e("Login raw%s", response.raw().toString());
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(@NonNull Call<RespuestaLogin>call, @NonNull Throwable t) {
                Timber.e("Failure response for Login request");
                t.printStackTrace();
                Toast.makeText(LoginActivity.this, "Verifique su conexión a internet.", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Verificamos los campos editext
     * @return false si no se cumple
     */
    private boolean verificarCampos(){
        // The checks run in this order: fields, pending images dialog, GPS, network, and then a
        // second check for unsent images. The first one that fails stops the login.
        if (Objects.requireNonNull(textInputEditTextUsername.getText()).toString().trim().isEmpty()) {
            textInputEditTextUsername.setError("Este campo es obligatorio.");
            textInputEditTextUsername.requestFocus();
            return false;
        }

        if (Objects.requireNonNull(textInputEditTextPassword.getText()).toString().trim().isEmpty()){
            textInputEditTextPassword.setError("Este campo es obligatorio.");
            textInputEditTextPassword.requestFocus();
            return false;
        }

        if (Objects.requireNonNull(textInputEditTextCompany.getText()).toString().trim().isEmpty()){
            textInputEditTextCompany.setError("Este campo es obligatorio.");
            textInputEditTextCompany.requestFocus();
            return false;
        }

        //primero verificaremos la existencia de imagenes por enviar
        if(!appDbManager.getImagenesParaEnviar().isEmpty()) {
            // The dialog's answer comes back through inFinish.
            SendImagesDialog.getInstance().show(getSupportFragmentManager(), "DIALOG_SEND_IMAGES");
            return false;
        }else{
            LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            // A null LocationManager skips the GPS check.
            if (locationManager != null) {
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Debe activar el GPS")
                            .setPositiveButton("Ir a ajustes", (dialogInterface, i) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    return false;
                }
            }

            if(RedUtils.estaConectadoWifi(this) || RedUtils.estaConectadoDatosMobiles(this)){
                // Images with estado no_enviada or ruta_nula also block the login while the device
                // is online.
                if (appDbManager.getImagenes("estado = ? OR estado = ?", new String[]{"no_enviada", "ruta_nula"}).size() > 0) {
                    Toast.makeText(this, "Debe enviar las imagenes primero", Toast.LENGTH_SHORT).show();
                    return false;
                }else{
                    return true;
                }
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Asegurate de estar conectado a una red WiFi o a datos mobiles estables.")
                        .setPositiveButton("Aceptar", (dialogInterface, i) -> {});
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return false;
            }

        }
    }

    /**
     * Se llama desde un dialogo. Si la respuesta es afirmativa inicia el MainActivity.
     *
     * @param respuesta bit de respuesta del dialogo, para tomar accion.
     */
    @Override
    public void inFinish(int respuesta) {
        // RESULT_OK opens MainActivity directly, without sending a login request. The images'
        // FIN_EXITOSO_SYNC also reaches LocalReceiver, which may have opened it already.
        if (respuesta==RESULT_OK && !isFinishing()) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Se llama cuando los usuarios responden a la solicitud de permisos.
     * En caso de varios permisos para la solicitud, la respuesta
     * se recibe en una llamada.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull  String[] permissions, @NonNull  int[] grantResults) {
        permissionsUtils.forRequestPermissionResult( permissions,grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Llamada para cancelar el ProgressDialog en el momento que pierda el foco.
     */
    @Override
    protected void onPause() {
        // Dismissing a dialog that is not showing does nothing. Pausing hides the progress dialog
        // while the request keeps running.
        super.onPause();
        // Cierra el progressDialog si este existe y no se liberó
        progressDialog.dismiss();
    }

    /**
     * Llamada para cancelar el ProgressDialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cerrado el login, su receiver ya no debe abrir otro MainActivity
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        // Cierra el progressDialog si este existe y no se liberó
        progressDialog.dismiss();
    }

    // No se requiere ninguna accion despues de verificar los permisos
    @Override
    public void run() {}

    /**
     * Clases para escuchar unicamente los broadcast locales. Aumentar comprobaciones si un
     * broadcast tiene mas de un tipo de accion.
     */
    private class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Valida que el intent no esté vacío
            if (intent != null && intent.getAction() != null) {
                Log.v(TAG,"Se recibio un intent de SyncService accion: "+intent.getAction());
                // The sync finished successfully, so MainActivity opens.
                if (Constantes.ACCION_FIN_EXITOSO_SYNC.equals(intent.getAction())) {
                    //La sincronizacion se termino de realizar correctamente,
                    //Iniciamos el main activity
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // After finish(), onDestroy dismisses the progress dialog.
                    finish();
                    // Cierra el progressDialog si este existe y no se liberó
                    if (!isFinishing() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else if (Constantes.ACCION_FIN_ENVIAR_ORDENES.equals(intent.getAction())) {
                    // Termino el envio de ordenes: se cierra el dialogo de progreso
                    progressDialog.dismiss();
                }
            }
        }
    }
}
