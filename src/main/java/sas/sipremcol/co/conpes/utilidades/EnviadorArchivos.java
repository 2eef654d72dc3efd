/*
 * Each upload builds its own OkHttp client with 20-second connect, write and read timeouts, posts
 * a multipart form to a path under getBaseUrl, and blocks until the reply. Results are returned as
 * the int codes declared at the top instead of exceptions. Connection failures, timeouts, non-2xx
 * replies and other I/O errors each map to their own code.
 */
package sas.sipremcol.co.conpes.utilidades;

import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import sas.sipremcol.co.conpes.servicioweb.ServicioWebUtils;

/**
 * Uploads a local SQLite file, or an order's image, as multipart form data, authenticated by the
 * shared interceptor.
 */
public class EnviadorArchivos {

    /**
     * Result codes shared by both upload methods. Callers compare against these constants, so the
     * values must stay distinct.
     */
    public static final int INTERNET_DEFICIENTE = 1;
    public static final int NO_CONEXION = 0;
    public static final int ENVIO_NO_SUCCESFULL = 2;
    public static final int ENVIO_EXITOSO = 3;
    public static final int ERROR_DESCONOCIDO = -1;

    public static int subirArchivo(String rutaArchivo, String usuario, String nombreArchivo) {
        Log.v( "ruta_archivo", rutaArchivo );
        File archivo = new File(rutaArchivo);

        getTipo(archivo.getPath());

        archivo.getAbsolutePath();

        OkHttpClient client = new OkHttpClient.Builder().connectTimeout( 20, TimeUnit.SECONDS )
                .writeTimeout( 20, TimeUnit.SECONDS )
                .readTimeout( 20, TimeUnit.SECONDS )
                .addInterceptor(ServicioWebUtils.getAuthorizationInterceptor())
                .build();

        // The file is read from disk while the request is written, so it must still exist when
        // execute runs. The server sees the part named usuario_nombreArchivo, for example
        // tec1_ordenes.db.
        RequestBody file_body = RequestBody.create(MediaType.parse( "sqlite"  ), archivo);

        RequestBody request_body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("type", "sqlite")
                .addFormDataPart("uploaded_file", usuario + "_" + nombreArchivo , file_body)
                .build();

        Request request = new Request.Builder()
                .url( Constantes.getBaseUrl() + Constantes.RUTA_ENVIO_BD)
                .post(request_body)
                .build();

        try {

            // execute blocks the calling thread until the reply arrives or a timeout hits, so this
            // must run off the Android main thread.
            Response response = client.newCall(request).execute();

            // The body is read only to log it. A missing body throws NullPointerException, which
            // is caught so the status check below still runs.
            try {
                Log.e( "respuesta ", response.body().string() );
            } catch(NullPointerException e){
                e.printStackTrace();
            }

            // Any HTTP status outside 200 to 299 counts as a refused upload rather than an
            // exception.
            if (!response.isSuccessful()) {
                Log.v("SubirArchivo", "no es exitoso");
                return ENVIO_NO_SUCCESFULL;
            }
            Log.v("SubirArchivo", "es exitoso");
            return ENVIO_EXITOSO;
        } catch (IOException e) {
            // ConnectException and SocketTimeoutException are IOException subclasses, so these
            // instanceof tests pick their specific codes before the fallback.
            if ( e instanceof ConnectException){
                return NO_CONEXION;
            } else if(e instanceof  SocketTimeoutException  ){
                return INTERNET_DEFICIENTE;
            } else {
                Log.v( "ErrorAlEjecutar", e.getClass() + " -> " + e.getMessage() );
                e.printStackTrace();
                return ERROR_DESCONOCIDO;
            }
        }
    }

    /**
     * Uploads one image of an order to RUTA_ENVIO_IMAGENES. Blocking, like subirArchivo, and with
     * its result codes.
     */
    public static int subirImagen(String rutaImagen, String usuario, String numOrden) {
        File imagen = new File(rutaImagen);
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout( 20, TimeUnit.SECONDS )
                .writeTimeout( 20, TimeUnit.SECONDS )
                .readTimeout( 20, TimeUnit.SECONDS )
                .addInterceptor(ServicioWebUtils.getAuthorizationInterceptor())
                .build();

        RequestBody request_body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("usuario", usuario)
                .addFormDataPart("orden", numOrden)
                .addFormDataPart("uploaded_file", imagen.getName(), RequestBody.create(MediaType.parse("image/png"), imagen))
                .build();

        Request request = new Request.Builder()
                .url(Constantes.getBaseUrl() + Constantes.RUTA_ENVIO_IMAGENES)
                .post(request_body)
                .build();

        // try-with-resources closes the response, which releases the connection even though the
        // body is never read.
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() ? ENVIO_EXITOSO : ENVIO_NO_SUCCESFULL;
        } catch (ConnectException e) {
            return NO_CONEXION;
        } catch (SocketTimeoutException e) {
            return INTERNET_DEFICIENTE;
        } catch (IOException e) {
            Log.v( "SubirImagen", e.getClass() + " -> " + e.getMessage() );
            return ERROR_DESCONOCIDO;
        }
    }

    /**
     * Maps the path's extension to a MIME type; a path ending in .png gives image/png, and an
     * unknown extension gives null.
     */
    private static String getTipo( String rutaArchivo) {
        String extension = MimeTypeMap.getFileExtensionFromUrl( rutaArchivo );
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension( extension );
    }

}
