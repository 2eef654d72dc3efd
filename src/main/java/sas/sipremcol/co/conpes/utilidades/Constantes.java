/*
 * Holds the server base URLs and the relative script paths that the web service and the uploaders
 * append to them. It also holds the action strings that name service actions and broadcast extras,
 * and lookups that turn step and act codes into display text. Its methods build external-storage
 * paths for order images, create the image folders with a .nomedia marker, and generate random
 * keys that mix letters and digits. All members are static, and folder creation is the only method
 * that touches the disk.
 */
package sas.sipremcol.co.conpes.utilidades;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;

public class Constantes {

    public static final String BASE_URL_PRODUCCION = "https://produccion.example/";
    public static final String BASE_URL_DESARROLLO = "http://203.0.113.10/";

    /**
     * Package-private and not final: EnviadorArchivos can read it from this package, but it cannot
     * appear in a Retrofit annotation, which needs a compile-time constant. RUTA_ENVIO_BD below is
     * declared the same way.
     */
    static String RUTA_ENVIO_IMAGENES = "serviciosCONPES/upload_images.php";
    public static final String RUTA_ENVIO_SMS_RESTABLECER_PASS = "serviciosCONPES/send_sms/index.php";
    /**
     * This single script serves most ServicioSiprem calls, and each request's accion field selects
     * what it does.
     */
    public static final String RUTA_OMM = "serviciosCONPES/OMM.php";
    /**
     * These are plain strings compared by exact value wherever they are used, so editing one must
     * be matched at every sender and receiver.
     */
    public static final String ACCION_ACTUALIZAR_LISTA_ORDENES = "com.example.contador.manipularimagen.services.extra.ACTUALIZAR_LISTA";
    public static final String ACCION_ACTUALIZAR_LISTA_IMAGENES = "com.example.contador.manipularimagen.services.extra.ACCION_ACTUALIZAR_LISTA_IMAGENES";
    public static final String ACCION_CORRERO_SERVICIO_ENVIAR_ORDENES = "com.example.contador.manipularimagen.services.action.RUN_SERVICE_ENVIAR_ORDENES";

    public static final String ACCION_CORRER_SERVICIO_PEDIR_ORDENES = "com.example.contador.manipularimagen.services.action.RUN_SERVICE_ORDENES";

    public static final String ACCION_CORRER_SERVICIO_ENVIAR_IMAGEN = "com.example.contador.manipularimagen.services.action.RUN_SERVICE_IMAGES";
    public static final String ACCION_ENVIAR_LISTA_IMAGENES = "com.example.contador.manipularimagen.services.extra.ACCION_ENVIAR_LISTA_IMAGENES";
    public static final String ACCION_ENVIAR_BD = "com.example.contador.manipularimagen.services.extra.ACCION_FIN_ENVIAR_BD";
    public static final String ACCION_ENVIAR_LOGS = "com.example.contador.manipularimagen.services.extra.ACCION_ENVIAR_LOGS";

    public static final String ACCION_INICIO_ENVIAR_ORDENES = "com.example.contador.manipularimagen.services.extra.INICIO_ENVIAR_ORDENES";
    public static final String ACCION_FIN_ENVIAR_ORDENES = "com.example.contador.manipularimagen.services.extra.ACCION_FIN_ENVIAR_ORDENES";

    public static final String ACCION_RUN_SYNC = "com.example.contador.manipularimagen.services.extra.RUN_SYNC";
    public static final String ACCION_INICIO_SYNC = "com.example.contador.manipularimagen.services.extra.INICIO_SYNC";
    public static final String ACCION_ERROR_SYNC = "com.example.contador.manipularimagen.services.extra.ERROR_SYNC";
    public static final String ACCION_ERROR_PERMISOS_SYNC = "com.example.contador.manipularimagen.services.extra.ERROR_PERMISOS_SYNC";
    public static final String ACCION_FIN_EXITOSO_SYNC = "com.example.contador.manipularimagen.services.extra.FIN_EXITOSO_SYNC";
    public static final String ACCION_ERROR_CAPTURADO_SQLITECONSTRAINT = "com.example.contador.manipularimagen.services.extra.ERROR_CAPTURADO_SQLITECONSTRAINT";

    public static final String TAG_ERROR = "error_encontrado";

    static String RUTA_ENVIO_BD = "serviciosCONPES/upload_bd.php";

    /**
     * Unknown codes come back unchanged, so XX gives XX. A null code throws NullPointerException,
     * as any switch on a null String does.
     */
    public static String getDescripcionPaso(String pasoActual) {
        switch (pasoActual){


            case "VS":
                return "Verificación del Suministro";
            case "VM":
                return "Verificación del Medidor";
            case "TL":
                return "Toma de Lectura";
            case "LM":
                return "Levantamiento de Medidor";
            case "CM":
                return "Colocación de Medidor";
            case "RS":
                return "Revisión de Suministro";
            case "RM":
                return "Revisión de Medidor";
            case "SS":
                return "Suspensión Servicio";
            case "RCS":
                return "Reconexión Servicio";
            case "RA":
                return "Revisión Averia";
            case "MDV":
                return "Material Retirado";
            case "CMX":
                return "Colocaión Medidor Req. Suministro";
            case "RDO":
                return "Captura Datos Amarre Cliente-Trafo";
            case "RI":
                return "Levantamiento de Irregularidad";
            default:
                return pasoActual;
        }
    }

    /**
     * The spaces and line breaks are part of the returned text, so callers get the title already
     * laid out. Unknown types give an empty string.
     */
    public static String getTipoActa(String tipoActa) {
        switch (tipoActa) {
            case "SCR":
                return "       ACTA DE SUSPENCIÓN\n       CORTE Y RECONEXIÓN";
            case "PQR":
                return "       ACTA DE REVISIÓN E \n     INSTALACIÓN ELÉCTRICA\n         MEDIDA DIRECTA";
            default:
                return "";
        }
    }


    public static final String NOMBRE_CARPETA_IMAGENES = "/.SipremImagenes/";
    private static final String NOMBRE_CARPETA_IMAGENES_PEDIR_ORDEN = "/.SipremImagenes/Generar/";

    /**
     * mkdir creates only the last folder, so Generar is created only if .SipremImagenes already
     * exists. Call crearRutaCarpetaImg first whenever the parent folder may be missing.
     */
    public static void crearRutaCarpetaImgPedirOrdenes() {
        crearRutaCarpetaImg(NOMBRE_CARPETA_IMAGENES_PEDIR_ORDEN);
    }

    public static void crearRutaCarpetaImg() {
        crearRutaCarpetaImg(NOMBRE_CARPETA_IMAGENES);
    }

    private static void crearRutaCarpetaImg(String nombreCarpetaImagenes) {
        // The folder constants start and end with a slash, so plain concatenation gives a valid
        // path and file names can be appended directly.
        File imgDirectory = new File(Environment.getExternalStorageDirectory().toString() + nombreCarpetaImagenes);
        if(!imgDirectory.exists()){
            imgDirectory.mkdir();
        }

        // Evita que la galería indexe las imágenes de la carpeta
        File noMediaFile  = new File(Environment.getExternalStorageDirectory().toString() + nombreCarpetaImagenes + ".nomedia");
        try {
            if( !noMediaFile.exists()  ) {
                // createNewFile returns false only if the file appeared after the exists check. An
                // IOException, for example when the folder could not be created, is printed and
                // ignored.
                if (!noMediaFile.createNewFile()) {
                    Log.v( Constantes.TAG, "Archivo .nomedia no creado" );
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static final String RUTA_ENVIO_IMAGENES_PETICION_ORDEN = "serviciosCONPES/upload_images_peticion_orden.php";
    public static final String RUTA_PETICION_ORDEN = "serviciosCONPES/peticion_orden.php";
    public static final String RUTA_CAMBIAR_PASS = "public/cambiarPass.php";

    public static final String TAG = "constantes";

    public static String getRutaCarpetaImgPedirOrden(){
        return Environment.getExternalStorageDirectory().toString() + NOMBRE_CARPETA_IMAGENES_PEDIR_ORDEN ;
    }

    public static File getRutaDestinoImgPedirOrden(String nombre){
        return getRutaDestinoImg(NOMBRE_CARPETA_IMAGENES_PEDIR_ORDEN, nombre);
    }

    public static File getRutaDestinoImg(String nombre){

        return getRutaDestinoImg(NOMBRE_CARPETA_IMAGENES, nombre);

    }

    /**
     * Example: carpeta /.SipremImagenes/ and nombre 45_1 give the external storage root followed
     * by /.SipremImagenes/45_1.png. The file is only named here, not created.
     */
    private static File getRutaDestinoImg( String carpeta, String nombre){
        String targetPath = Environment.getExternalStorageDirectory().toString() + carpeta;
        return new File(targetPath + nombre + ".png");
    }

    // Genera una clave a partir de un número aleatorio, cambiando los dígitos en posición par por letras
    public static String generarClaveAleatoria() {

        String[] letras = new String[]{"A","B","C","D","E","F","G","H","I","J"};
        // nextInt(100000000) yields 0 to 99999999, so the number ranges from 1 to 100000000 and
        // the key is 1 to 9 characters long.
        String numeroAleatorio = "" + (new SecureRandom().nextInt(100000000) + 1);
        StringBuilder contraseña = new StringBuilder(numeroAleatorio);

        for (int i = 0; i < numeroAleatorio.length(); i++){
            if( i % 2 == 0 ){
                // Each digit picks the letter at its own value, so 0 becomes A and 9 becomes J.
                // replace keeps the length, so indices stay aligned. Example: 4729 gives E7C9.
                contraseña.replace(i, i+1, letras[Integer.parseInt( "" + numeroAleatorio.charAt( i )) ]);
            }
        }

        Log.v( TAG, "Clave aleatoria generada" );
        return contraseña.toString();
    }

    /**
     * The server set in the system property sipremcol.servidor (e.g. "http://127.0.0.1:8080/"),
     * else the production base. The web service and the upload URLs in EnviadorArchivos are built on it.
     */
    public static String getBaseUrl() {
        return System.getProperty("sipremcol.servidor", BASE_URL_PRODUCCION);
    }

    public final static String RUTA_SIPREM_OFF_TABLAS = "serviciosCONPES/tablas2.php";
    public final static String RUTA_SIPREM_OFF_RECIBIR_ORDENES = "serviciosCONPES/recibirOrdenes.php";

    /**
     * Fields of a nested interface are implicitly public static final, so this interface and
     * Preferencias below act as groups of constants.
     */
    public interface Notificaciones{
        String CHANNEL_ID = "com.siprem.col.omm.sipremod.idchannlenoti";
        String CHANNEL_DESCRIPTION = "Notificaciones de Siprem Conpes";
    }

    public interface Preferencias{
        String PREFERENCIA_TUTORIAL = "tutoriales";
        String MOSTRAR_TUTORIAL_USO = "mostrar_tutorial_uso_2018_11_14";
    }

}
