/*
 * Runs a full offline-data reload for a user and company when it receives the run-sync action, and
 * reports progress through local broadcasts (start, error, permissions error, success).
 * onHandleIntent reads the usuario, empresa and pass extras into fields and puts the service in
 * the foreground. It then calls pedirTodasTablasSipremOff, which downloads every table on the
 * worker thread, wipes and refills the local database, and queues order downloads. Only after all
 * of that succeeds does pedirInsertarRespuestasAnteriores fetch the user's earlier security
 * answers asynchronously and record the login. The fields set in onCreate and onHandleIntent are
 * the state every later step and callback reads.
 */
package sas.sipremcol.co.conpes.services.intentservices;

import android.Manifest;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sas.sipremcol.co.conpes.database.AppDbManager;
import sas.sipremcol.co.conpes.modelos.datos.PeticionOrden;
import sas.sipremcol.co.conpes.modelos.principales.PrincipalRespuestasSeguridad;
import sas.sipremcol.co.conpes.respuestasjson.RespuestaPedirTablasSipremOff;
import sas.sipremcol.co.conpes.respuestasjson.RespuestaPrincipalRespuestasSeguridad;
import sas.sipremcol.co.conpes.servicioweb.ServicioSiprem;
import sas.sipremcol.co.conpes.servicioweb.ServicioWebUtils;
import sas.sipremcol.co.conpes.utilidades.Constantes;
import sas.sipremcol.co.conpes.utilidades.InsertadorOrdenes;
import sas.sipremcol.co.conpes.utilidades.ManagerLogin;
import sas.sipremcol.co.conpes.utilidades.ManagerOrden;
import sas.sipremcol.co.conpes.utilidades.ManejoExcepciones;

public class SyncDatosLoginIntentService extends IntentService {

    /**
     * Tag shared by every log line in the class, including those written from the Retrofit
     * callbacks.
     */
    private final String TAG = "SyncDatosLoginService";

    /**
     * Captured once in onCreate. Every exception record and login row written by this instance
     * therefore carries the creation date and time, not the time each intent was handled.
     */
    private String fechaHoy;
    private String hora;
    /**
     * Overwritten from the extras of each intent. The asynchronous answers callback reads them
     * later, so it sees whatever the most recent intent set.
     */
    private String usuario;
    private String empresa;
    private String pass;
    private AppDbManager appDbManager;

    private ServicioSiprem servicioSiprem;

    /**
     * IntentService needs a public no-argument constructor; the name passed up is used to name its
     * worker thread.
     */
    public SyncDatosLoginIntentService() {
        super("SyncDatosLoginIntentService");
        Log.v(TAG, "onCreate");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The pattern gives year-month-day with zero padding; the formatter takes the device's
        // default locale.
        this.fechaHoy = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        this.hora = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        this.appDbManager = new AppDbManager(this);

        this.servicioSiprem = ServicioWebUtils.getServicioWeb();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Intents missing the action or the extras are dropped silently, with no broadcast.
        if (intent != null && intent.getExtras() != null && intent.getAction() != null) {
            final String action = intent.getAction();
            // A missing extra yields null, and that null is passed on to the server request and
            // the login insert.
            this.usuario = intent.getExtras().getString("usuario");
            this.empresa = intent.getExtras().getString("empresa");
            this.pass = intent.getExtras().getString("pass");
            // The fields above are set for any action, but only this action starts a sync.
            if (action.equals(Constantes.ACCION_RUN_SYNC)) {
                // Sent before any network or database work, so listeners know a sync is running
                // even if it fails at once.
                Intent intentInicioSync = new Intent(Constantes.ACCION_INICIO_SYNC);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentInicioSync);

                // Esto es para mantener el servivio siempre presente y no matarlo (PROCESO DE ALTA PRIORIDAD)
                NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(this, Constantes.Notificaciones.CHANNEL_ID)
                                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                                .setContentTitle("Sincronizando datos")
                                .setContentText("Procesado...");
                // Notification channels exist only from Android O on. Creating one whose id
                // already exists just updates its name and description, so repeating this on each
                // sync is harmless.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mNotificationChannel = new NotificationChannel(Constantes.Notificaciones.CHANNEL_ID, "Notificaciones de Siprem Conpes", importance);
                    mNotificationChannel.setDescription(Constantes.Notificaciones.CHANNEL_DESCRIPTION);
                    mNotifyMgr.createNotificationChannel(mNotificationChannel);
                }
                // Makes the worker a foreground service showing this notification. The
                // notification stays until stopForeground is called on success or in onDestroy.
                startForeground(113, mBuilder.build());
                // Only constraint violations are caught here. They reach this catch because the
                // whole download-and-insert chain below runs on this same thread. Other runtime
                // exceptions leave onHandleIntent uncaught.
                try {
                    pedirTodasTablasSipremOff();
                } catch (SQLiteConstraintException e) {
                    Log.e(TAG, "SQLiteConstraintException al pedir tablas " + e.getMessage());
                    // The failure is stored locally with the instance's date and hour.
                    // enviarExcepciones is then called with this context so the stored exceptions
                    // can be sent.
                    appDbManager.insertarExcepcion(
                            this.usuario,
                            this.empresa,
                            this.fechaHoy,
                            this.hora,
                            "" + e.getClass(),
                            e.getMessage(),
                            "En la sincronizacion de datos del login",
                            "se inserta dos veces un registro con la misma llave");
                    ManejoExcepciones.enviarExcepciones(this);

                    // Listeners get the generic sync error after the exception has been recorded.
                    Intent intentError = new Intent(Constantes.ACCION_ERROR_SYNC);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intentError);
                }
            }
        }
    }

    /****
     * Pide a servidor un strin por cada tabla la cual es una insercion lista para insertar
     ****/
    public void pedirTodasTablasSipremOff() throws SQLiteConstraintException{
        // Trae todas las tablas de la base de datos para la app.
        Call<RespuestaPedirTablasSipremOff> llamada = this.servicioSiprem.pedirTodasLasTablasSipremOff(this.usuario, this.empresa);
        // The callback is invoked by hand further down, not handed to enqueue. That keeps every
        // step in onResponse on the service's worker thread.
        Callback<RespuestaPedirTablasSipremOff> callback =
                new Callback<RespuestaPedirTablasSipremOff>() {
                    @Override
                    public void onResponse(@NonNull Call<RespuestaPedirTablasSipremOff> call, @NonNull Response<RespuestaPedirTablasSipremOff> response) {
                        // Any non-successful HTTP status goes to the else branch, which broadcasts
                        // an error and changes no local data.
                        if (response.isSuccessful()) {
                            final RespuestaPedirTablasSipremOff json = response.body();
                            // The anonymous Runnable is run directly with run(), so no new thread
                            // is created. Exceptions thrown inside it travel back through
                            // onResponse and execute() to onHandleIntent.
                            new Runnable() {
                                @Override
                                public void run() {
                                    Log.v(TAG, "Peticion exitosa, comienza la insercion");
                                    // A successful response with an empty body returns before
                                    // anything is deleted, so the existing local data survives.
                                    if (json == null) {
                                        Log.e(TAG, "pedirTablasSipremOff respuesta nula");
                                        Intent intent = new Intent(Constantes.ACCION_ERROR_SYNC);
                                        LocalBroadcastManager.getInstance(SyncDatosLoginIntentService.this).sendBroadcast(intent);
                                        return;
                                    }
                                    // tablas and cadena are parallel arrays: cadena[i] holds the
                                    // SQL for tablas[i]. The insert loop walks tablas.length, so
                                    // cadena must have at least that many entries.
                                    String[] tablas = json.getTabla();
                                    String[] cadena = json.getCadena();

                                    // Every table in this list has all its rows deleted before the
                                    // server data is loaded.
                                    String[] tablasRevisarABorrar = {
                                            "articulos",
                                            "series",
                                            "articuloscliente",
                                            "familias",
                                            "irregularidades",
                                            "mano_obras",
                                            "marcas",
                                            "paquetesjson_enviados",
                                            "mensajes_siprem",
                                            "principal_censo",
                                            "principal_control_preguntas",
                                            "principal_preguntas",
                                            "principal_preguntas_seguridad",
                                            "tipo_os",
                                            "material_retirado",
                                            "clientes",
                                            "open_anom",
                                            "open_apaconen",
                                            "open_aparatos",
                                            "open_clases_i",
                                            "open_clases_r",
                                            "open_codigos",
                                            "open_consuapa",
                                            "open_datosum",
                                            "open_desc_mi",
                                            "open_desc_mr",
                                            "open_estados",
                                            "open_etiqueta",
                                            "open_lotes",
                                            "open_mater_i",
                                            "open_mater_r",
                                            "open_ordenes",
                                            "open_osaccion",
                                            "open_osaccionflujo",
                                            "open_osflujo",
                                            "open_pasos",
                                            "open_pasosflujo",
                                            "open_precin",
                                            "open_recibos",
                                            "open_tarifas",
                                            "open_tipos",
                                            "openr_pasos",
                                            "alarmas_suministros",
                                            "posibles_materiales",
                                            "orden_aporte",
                                            "alarmas",
                                            "posicion_orden",
                                            "clave_orden",
                                            "ordenes",
                                            "persona_atiende",
                                            "irregularidades_tipo",
                                            "principal_irregularidades",
                                            "principal_medanomalia",
                                            "principal_sellos2",
                                            "principal_3",
                                            "principal_pruebas",
                                            "principal_pruebasmec",
                                            "imagenes",
                                            "peticiones_ordenes",
                                            "peticion_orden_irregularidad",
                                            "conpes_accmat",
                                            "conpes_dato_material",
                                            "conpes_dato_material_ret",
                                            "conpes_mano_obra",
                                            "conpes_principal",
                                            "conpes_prinest",
                                            "conpes_principal_mano_obra"
                                    };
                                    // The log shows the count that ejecutarDelete returns for each
                                    // table.
                                    for (int i = 0; i < tablasRevisarABorrar.length; i++) {
                                        Log.v(TAG, "borramos " + tablasRevisarABorrar[i] + ", rejistros: " + appDbManager.ejecutarDelete(tablasRevisarABorrar[i]));
                                    }

                                    // Tables whose AUTOINCREMENT counter is set back to zero, so
                                    // rows inserted after the reload get ids starting again from
                                    // 1.
                                    String[] tablasReiniciarAutoincrement = {
                                            "imagenes",
                                            "series",
                                            "articuloscliente",
                                            "familias",
                                            "marcas",
                                            "principal_censo",
                                            "paquetesjson_enviados",
                                            "principal_preguntas",
                                            "principal_preguntas_seguridad",
                                            "tipo_os",
                                            "material_retirado",
                                            "clientes",
                                            "peticiones_ordenes"
                                    };
                                    for (String tabla : tablasReiniciarAutoincrement) {
                                        Cursor cursor = null;
                                        try {
                                            // The query serves only to fail with SQLiteException
                                            // when the table does not exist. That failure is
                                            // caught below, so one absent table does not stop the
                                            // others from being reset.
                                            cursor = appDbManager.realizarQuery("SELECT DISTINCT * FROM " + tabla, null);
                                            // SQLITE_SEQUENCE keeps one row per AUTOINCREMENT
                                            // table. If a table has no row there yet, the update
                                            // matches nothing and does no harm.
                                            final String sentencia = "UPDATE SQLITE_SEQUENCE SET seq=0 WHERE  name='" + tabla + "'";

                                            appDbManager.ejecutarSQL(sentencia, null);
                                            Log.v(TAG, "reseteamos el autoicrement de " + tabla);

                                        } catch (SQLiteException e) {
                                            Log.e(TAG, "no existe la tabla " + tabla + " mensaje: " + e.getMessage());
                                        } finally {
                                            // The cursor is closed whether or not the query or
                                            // update failed.
                                            if (cursor != null) cursor.close();
                                        }
                                    }

                                    // Comprobar que todas las tablas no settiadas se reseteen
                                    appDbManager.limpiarTodaLaBaseDeDatos();

                                    // All four order-navigation values are set to the same -1
                                    // before the new data arrives, so none keeps a value from the
                                    // previous user's data.
                                    ManagerOrden.setPagina(getApplicationContext(), -1);
                                    ManagerOrden.setNPason(getApplicationContext(), -1);
                                    ManagerOrden.setNPaso(getApplicationContext(), -1);
                                    ManagerOrden.setFlujo(getApplicationContext(), -1);

                                    // Each cadena entry is split on semicolons and the pieces run
                                    // one at a time. For example, "INSERT A;INSERT B;" gives two
                                    // statements, because split drops trailing empty strings.
                                    for (int i = 0; i < tablas.length; i++) {
                                        String[] sentencias = cadena[i].split(";");
                                        for (int j = 0; j < sentencias.length; j++) {
                                            // If a statement throws SQLiteConstraintException, the
                                            // statements, the order-state change and the answers
                                            // request that follow are all skipped. The exception
                                            // then reaches the catch in onHandleIntent.
                                            appDbManager.ejecutarSQL(sentencias[j], null);
                                        }
                                        Log.v(TAG, "insertamos " + tablas[i]);
                                    }

                                    // Tenemos que cambiar todas las ordenes de estado
                                    appDbManager.cambiarEstadoATodasLasOrdenes(1);

                                    // Insertamos las ordenes para descargar desde el servidor
                                    if (json.getPeticionesOrdenes() != null) {
                                        // A null list of order requests is skipped. Otherwise each
                                        // request is stored before the order string is built from
                                        // the database.
                                        for (PeticionOrden po : json.getPeticionesOrdenes()) {
                                            appDbManager.insertarPeticionOrden(po);
                                        }
                                    }

                                    // Comenzamos la descargar de todas las ordenes QUe hemops opuesto en estado 1
                                    final String cadenaOrdenes = appDbManager.getNumOrdenesEnCadena() + "#";
                                    if (!cadenaOrdenes.equals("#")) {
                                        InsertadorOrdenes.notificar(usuario, empresa, cadenaOrdenes);
                                    }

                                    // Reached only after every delete and insert above has
                                    // finished without throwing.
                                    pedirInsertarRespuestasAnteriores();
                                }
                            }.run();
                        } else {
                            // raw() prints the underlying HTTP response, including the status
                            // code, for diagnosis.
                            Log.e(TAG, "pedirTablasSipremOff no exitoso, raw -> " + response.raw());
                            final Intent intent = new Intent(Constantes.ACCION_ERROR_SYNC);
                            LocalBroadcastManager.getInstance(SyncDatosLoginIntentService.this).sendBroadcast(intent);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<RespuestaPedirTablasSipremOff> call, @NonNull Throwable t) {
                        // In this flow onFailure is reached only from the IOException catch below.
                        // It broadcasts an error but records nothing in the exception table.
                        Log.e(TAG, "pedirTablasSipremOff onFailure -> " + t.getClass() + ": " + t.getMessage());
                        final Intent intent = new Intent(Constantes.ACCION_ERROR_SYNC);
                        LocalBroadcastManager.getInstance(SyncDatosLoginIntentService.this).sendBroadcast(intent);
                    }
                };
        // En el hilo del servicio, para que un error de llave en las inserciones llegue al catch
        // de onHandleIntent.
        try {
            // execute() blocks the worker thread until the server answers, then the result is fed
            // straight into onResponse on that thread.
            callback.onResponse(llamada, llamada.execute());
        } catch (IOException e) {
            // Network and I/O errors from execute() are turned into the same error broadcast as a
            // failed request.
            callback.onFailure(llamada, e);
        }
    }


    /*****
     * Trae las respuestas anteriores del usuario, las guarda y registra el login
     *****/
    private void pedirInsertarRespuestasAnteriores() {
        // Runs after the table reload, reading the usuario and empresa set for the current intent.
        Log.v(TAG, "pedirRespuestasAnteriores, user: " + usuario + ", empresa: " + empresa);

        // Unlike the first request, this one is enqueued, so onHandleIntent returns before it
        // completes. IntentService stops itself once its queue is empty, so this callback may run
        // after onDestroy.
        servicioSiprem.pedirTablaRespuestaUsuario("listarTabla", usuario, empresa, "principal_respuestas_seguridad").enqueue(new Callback<RespuestaPrincipalRespuestasSeguridad>() {
            @Override
            public void onResponse(@NonNull Call<RespuestaPrincipalRespuestasSeguridad> call, @NonNull Response<RespuestaPrincipalRespuestasSeguridad> response) {

                if (response.isSuccessful()) {
                    Log.v(TAG, "responseRespuestas exitoso");
                    Log.v(TAG, "raw" + response.raw().toString());
                    RespuestaPrincipalRespuestasSeguridad json = response.body();

                    // Earlier questionnaire answers are deleted first, so the server's list fully
                    // replaces them.
                    appDbManager.borrarRespuestasAnterioresCuestionario();

                    // Each answer model returned by the server is inserted one by one.
                    for (PrincipalRespuestasSeguridad modelo : json.getPrincipal_respuestas_seguridad()) {
                        appDbManager.insertarModelo(modelo);
                    }


                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    // Without the phone-state permission, listeners get a permissions broadcast,
                    // but execution continues and the login is still recorded.
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        Intent permisos = new Intent(Constantes.ACCION_ERROR_PERMISOS_SYNC);
                        LocalBroadcastManager.getInstance(SyncDatosLoginIntentService.this).sendBroadcast(permisos);
                    }
                    // Stays empty when getDeviceId throws, for example the SecurityException
                    // raised when the permission is missing. The login row is then stored with an
                    // empty device id.
                    String imei = "";
                    try {
                        imei = tm.getDeviceId();
                    } catch (Exception e) {
                    }
                    // The login is stored with the password from the intent and the date and hour
                    // captured in onCreate.
                    ManagerLogin.insertarLogin(getApplicationContext(), usuario, pass, fechaHoy, hora, imei, empresa);

                    // The only place the success broadcast is sent, after both requests and all
                    // inserts are done.
                    final Intent intent = new Intent(Constantes.ACCION_FIN_EXITOSO_SYNC);
                    LocalBroadcastManager.getInstance(SyncDatosLoginIntentService.this).sendBroadcast(intent);
                    // Removes the foreground notification on success. Error branches leave that to
                    // onDestroy.
                    stopForeground(true);
                } else {
                    // A failed answers request leaves the reloaded tables in place and only
                    // reports the error.
                    Log.v(TAG, "responsePreguntas no exitoso");
                    final Intent intent = new Intent(Constantes.ACCION_ERROR_SYNC);
                    LocalBroadcastManager.getInstance(SyncDatosLoginIntentService.this).sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(@NonNull Call<RespuestaPrincipalRespuestasSeguridad> call, @NonNull Throwable t) {
                // Network failure here also only broadcasts the generic error, with the local
                // reload already done.
                Log.v(TAG, "responseRespuestas onFaillure " + t.getClass() + "->" + t.getMessage());
                final Intent intent = new Intent(Constantes.ACCION_ERROR_SYNC);
                LocalBroadcastManager.getInstance(SyncDatosLoginIntentService.this).sendBroadcast(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
        // Removes the foreground notification on every exit path, including errors that never
        // reach the success branch.
        stopForeground(true);
    }

}
