package sas.sipremcol.co.conpes.services.intentservices;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import sas.sipremcol.co.conpes.database.AppDbManager;
import sas.sipremcol.co.conpes.modelos.imagenes.Imagen;
import sas.sipremcol.co.conpes.utilidades.Constantes;
import sas.sipremcol.co.conpes.utilidades.EnviadorArchivos;
import sas.sipremcol.co.conpes.utilidades.ManagerLogin;

import timber.log.Timber;

/**
 * Sube al servidor las imagenes pendientes (getImagenesParaEnviar) una por una y marca "enviada" cada una
 * que llega. Avisa por broadcast local: INICIO_SYNC, ACCION_ACTUALIZAR_LISTA_IMAGENES por cada enviada y al
 * final FIN_EXITOSO_SYNC si se enviaron todas o ERROR_SYNC si alguna quedo pendiente.
 */
public class EnvioImagenesIntentService extends IntentService {

    public EnvioImagenesIntentService() {
        super("EnvioImagenesIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null || !Constantes.ACCION_CORRER_SERVICIO_ENVIAR_IMAGEN.equals(intent.getAction())) return;
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.sendBroadcast(new Intent(Constantes.ACCION_INICIO_SYNC));

        AppDbManager appDbManager = new AppDbManager(this);
        String usuario = ManagerLogin.getUsuarioLogueado(this);
        boolean todasEnviadas = true;
        for (Imagen imagen : appDbManager.getImagenesParaEnviar()) {
            // Una imagen ruta_nula no tiene archivo: queda pendiente hasta que se agregue otra.
            if (imagen.getEstado().equals("no_enviada")
                    && EnviadorArchivos.subirImagen(imagen.getRuta(), usuario, imagen.getOrden()) == EnviadorArchivos.ENVIO_EXITOSO) {
                imagen.setEstado("enviada");
                imagen.actualizarImagen();
                broadcastManager.sendBroadcast(new Intent(Constantes.ACCION_ACTUALIZAR_LISTA_IMAGENES));
            } else {
                Timber.e("imagen no enviada: %s", imagen.getRuta());
                todasEnviadas = false;
            }
        }
        broadcastManager.sendBroadcast(new Intent(todasEnviadas ? Constantes.ACCION_FIN_EXITOSO_SYNC : Constantes.ACCION_ERROR_SYNC));
    }
}
