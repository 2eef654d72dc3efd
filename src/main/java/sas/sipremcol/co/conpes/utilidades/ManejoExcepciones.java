/*
 * Sends the exception records kept by AppDbManager to the web service as one string and deletes
 * them locally only once the server confirms. The call is enqueued, so enviarExcepciones returns
 * at once and the outcome arrives later in the callback.
 */
package sas.sipremcol.co.conpes.utilidades;

import android.content.Context;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sas.sipremcol.co.conpes.database.AppDbManager;
import sas.sipremcol.co.conpes.respuestasjson.Mensaje;
import sas.sipremcol.co.conpes.servicioweb.ServicioSiprem;
import sas.sipremcol.co.conpes.servicioweb.ServicioWebUtils;

public class ManejoExcepciones {
    private static String TAG = "ManejoExcepciones";

    public static void enviarExcepciones(Context context){
        // final because the anonymous callback uses it after this method has returned.
        final AppDbManager appDbManager=new AppDbManager(context);
        ServicioSiprem servicioWeb= ServicioWebUtils.getServicioWeb();
        String cadenaExcepciones=appDbManager.getCadenaExcepciones();
        Log.v(TAG,"datos a enviar "+ cadenaExcepciones);
        Call<Mensaje> call=servicioWeb.enviarExceciones("setExcepciones",cadenaExcepciones);
        call.enqueue(new Callback<Mensaje>() {
            @Override
            public void onResponse(Call<Mensaje> call, Response<Mensaje> response) {
                if(response.isSuccessful()) {
                    Log.v(TAG,"envio exitoso");
                    Mensaje mensaje=response.body();
                    if(mensaje!=null){
                        // Only the exact reply "ok_excepcion" clears the table; any other message,
                        // an HTTP error or a network failure leaves the records so a later call
                        // sends them again.
                        if(mensaje.getMensaje().equals("ok_excepcion")){
                            appDbManager.borrarExcepciones();
                        }
                    }
                }else{
                    Log.v(TAG,"envio NO exitoso");
                }

                Log.v(TAG,"raw "+response.raw());
            }

            @Override
            public void onFailure(Call<Mensaje> call, Throwable t) {
                Log.v(TAG,"envio onFailure "+ t.getClass()+" "+ t.getMessage());
            }
        });
    }
}
