/*
 * onHandleIntent runs on the IntentService worker thread, which is why the blocking Retrofit
 * execute call is allowed there. The work is bracketed by a start and an end local broadcast, and
 * the end broadcast goes out even when nothing is pending or the send fails. The regular orders
 * and the CONPES orders travel in the same package, together with the logged user and company. An
 * unaccepted answer or an I/O error is only logged, which leaves every order in its state for a
 * later run.
 */
package sas.sipremcol.co.conpes.services.intentservices;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Response;

import sas.sipremcol.co.conpes.database.AppDbManager;
import sas.sipremcol.co.conpes.modelos.enviodatos.enviarordenesrealizadas.PaqueteOrdenesRealizadas;
import sas.sipremcol.co.conpes.modelos.open.OpenOrdenes;
import sas.sipremcol.co.conpes.models.conpes.ConpesPrincipal;
import sas.sipremcol.co.conpes.respuestasjson.Mensaje;
import sas.sipremcol.co.conpes.servicioweb.ServicioWebUtils;
import sas.sipremcol.co.conpes.utilidades.Constantes;
import sas.sipremcol.co.conpes.utilidades.ManagerLogin;

/**
 * Envia al servidor las ordenes ejecutadas (estado 3) en un solo paquete. Con la respuesta
 * "ok_ordenes" guarda el paquete enviado y pasa las ordenes a estado 6 (enviada).
 */
public class EnviarOrdenesEjecutadasIntentServices extends IntentService {

    private final String TAG = "EnviarOrdenesService";

    public EnviarOrdenesEjecutadasIntentServices() {
        super("EnviarOrdenesEjecutadasIntentServices");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent or any other action is ignored, and neither the start nor the end
        // broadcast is sent.
        if (intent == null || !Constantes.ACCION_CORRERO_SERVICIO_ENVIAR_ORDENES.equals(intent.getAction())) {
            return;
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constantes.ACCION_INICIO_ENVIAR_ORDENES));

        AppDbManager appDbManager = new AppDbManager(this);
        ArrayList<OpenOrdenes> ordenes = appDbManager.getOrdenesListasParaEnviar();
        ArrayList<ConpesPrincipal> ordenesConpes = appDbManager.getOrdenesConpesListasParaEnviar();

        // When both lists are empty nothing is sent, but the end broadcast below still goes out.
        if (!ordenes.isEmpty() || !ordenesConpes.isEmpty()) {
            PaqueteOrdenesRealizadas paquete = new PaqueteOrdenesRealizadas(
                    ManagerLogin.getUsuarioLogueado(this), ManagerLogin.getEmpresa(this), ordenes, ordenesConpes);
            try {
                // execute blocks until the answer arrives. Only a network failure reaches the
                // catch below, while HTTP errors come back as an unsuccessful response.
                Response<Mensaje> response = ServicioWebUtils.getServicioWeb().enviarPaqueteOrdenesRealizadas(paquete).execute();
                Mensaje mensaje = response.body();
                if (response.isSuccessful() && mensaje != null && "ok_ordenes".equals(mensaje.getMensaje())) {
                    String fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                    // Stores the package that was just sent, serialised with Gson, together with
                    // the device's local time in yyyy-MM-dd HH:mm:ss.
                    appDbManager.insertarPaqueteEnviado(new Gson().toJson(paquete), fecha);
                    for (OpenOrdenes orden : ordenes) {
                        appDbManager.cambiaEstadoOrden(orden.getNUM_OS(), 6);
                    }
                    for (ConpesPrincipal orden : ordenesConpes) {
                        appDbManager.changeStateConpesOrder(orden.getNumOrden(), 6);
                    }
                } else {
                    Log.e(TAG, "paquete no recibido, raw -> " + response.raw());
                }
            } catch (IOException e) {
                Log.e(TAG, "enviarPaqueteOrdenesRealizadas onFailure -> " + e.getMessage());
            }
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constantes.ACCION_FIN_ENVIAR_ORDENES));
    }
}
