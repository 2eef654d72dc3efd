package sas.sipremcol.co.conpes.utilidades;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;

import retrofit2.Response;

import sas.sipremcol.co.conpes.database.AppDbOpenHelper;
import sas.sipremcol.co.conpes.respuestasjson.RespuestaArrayOrdenes;
import sas.sipremcol.co.conpes.servicioweb.ServicioWebUtils;

/**
 * Pide al servidor los datos de las ordenes y los guarda en la base de datos.
 * Se llama desde un hilo de trabajo (la peticion es sincrona).
 */
public class InsertadorOrdenes {

    private static final String TAG = "InsertadorOrdenes";

    /**
     * @param ordenes numeros de orden separados por comas, terminados en "#"
     */
    public static void notificar(String usuario, String empresa, String ordenes) {
        try {
            Response<RespuestaArrayOrdenes> response = ServicioWebUtils.getServicioWeb()
                    .pedirOrdenesNuevas("pedirOrdenesNuevas", usuario, empresa, ordenes).execute();
            RespuestaArrayOrdenes json = response.body();
            if (!response.isSuccessful() || json == null) {
                Log.e(TAG, "pedirOrdenesNuevas no exitoso, raw -> " + response.raw());
                return;
            }
            SQLiteDatabase db = AppDbOpenHelper.getInstance().getWritableDatabase();
            for (int i = 0; i < json.getTabla().length; i++) {
                for (String sentencia : json.getCadena()[i].split(";")) {
                    if (!sentencia.trim().isEmpty()) db.execSQL(sentencia);
                }
                Log.v(TAG, "insertamos " + json.getTabla()[i]);
            }
        } catch (IOException e) {
            Log.e(TAG, "pedirOrdenesNuevas onFailure -> " + e.getMessage());
        }
    }
}
