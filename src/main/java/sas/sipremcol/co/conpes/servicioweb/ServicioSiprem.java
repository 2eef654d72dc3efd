/*
 * Declares the Retrofit contract for the Siprem web service. Each method returns an unexecuted
 * Call that the caller runs with execute or enqueue, and the converter turns the reply into the
 * named response type. Most calls are form-encoded POSTs to the single OMM script, where the
 * accion field picks the operation and the other fields carry user, database and table names or
 * comma-separated id lists. A few calls target their own scripts, and two send a whole object as
 * the request body instead of form fields. Paths without a host are resolved against the base URL
 * given when the Retrofit instance is built.
 */
package sas.sipremcol.co.conpes.servicioweb;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import sas.sipremcol.co.conpes.modelos.datos.PeticionOrden;
import sas.sipremcol.co.conpes.modelos.datos.Respuesta;
import sas.sipremcol.co.conpes.modelos.enviodatos.enviarordenesrealizadas.PaqueteOrdenesRealizadas;
import sas.sipremcol.co.conpes.respuestasjson.Mensaje;
import sas.sipremcol.co.conpes.respuestasjson.MensajeTecnico;
import sas.sipremcol.co.conpes.respuestasjson.RespuestaArrayOrdenes;
import sas.sipremcol.co.conpes.respuestasjson.RespuestaLogin;
import sas.sipremcol.co.conpes.respuestasjson.RespuestaOpenOrdenes;
import sas.sipremcol.co.conpes.respuestasjson.RespuestaPedirTablasSipremOff;
import sas.sipremcol.co.conpes.respuestasjson.RespuestaPrincipalPreguntasSeguridad;
import sas.sipremcol.co.conpes.respuestasjson.RespuestaPrincipalRespuestasSeguridad;
import sas.sipremcol.co.conpes.respuestasjson.RespuestaVerificarUsuario;
import sas.sipremcol.co.conpes.utilidades.Constantes;

public interface ServicioSiprem {


    /**
     * The absolute URL overrides the base URL, so this call always reaches that fixed host
     * whatever server the Retrofit instance points to. Otherwise it sends the same accion and
     * datos pair as enviarDatosCadena.
     */
    @FormUrlEncoded
    @POST("http://203.0.113.10/servicio/vistas/OMM.php")
    Call<Mensaje> enviarExceciones(@Field("accion") String accion, @Field("datos") String datos);

    /**
     * Generic form post: the caller chooses both the operation and its payload string, and the
     * reply is parsed as a Mensaje whatever accion was sent.
     */
    @FormUrlEncoded
    @POST(Constantes.RUTA_OMM)
    Call<Mensaje> enviarDatosCadena(@Field("accion") String accion, @Field("datos") String datos);


    /**********************        PETICION CAMBIAR PASS    *********************/

    @FormUrlEncoded
    @POST(Constantes.RUTA_CAMBIAR_PASS)
    Call<Mensaje> pedirCambioPass(@Field("accion") String accion, @Field("usuario") String usuario);

    /**
     * Goes to OMM with the key user, while pedirCambioPass above uses the key usuario on a
     * different script. A null argument makes Retrofit leave that field out of the form rather
     * than send an empty value.
     */
    @FormUrlEncoded
    @POST(Constantes.RUTA_OMM)
    Call<Mensaje> enviarCambioPass(@Field("accion") String accion, @Field("user") String usuario, @Field("nuevaPass") String pass);

    /**********************        PETICION LOGIN    *********************/

    @FormUrlEncoded
    @POST(Constantes.RUTA_OMM)
    Call<RespuestaLogin> enviarLogin(@Field("accion") String accion, @Field("user") String usuario,
                                     @Field("pass") String pass, @Field("cod") String cod,
                                     @Field("token") String token, @Field("version") String version);

    /**********************       PETICION TABLAS SIPREM OFF    *********************/

    @FormUrlEncoded
    @POST(Constantes.RUTA_SIPREM_OFF_TABLAS)
    Call<RespuestaPedirTablasSipremOff> pedirTodasLasTablasSipremOff(@Field("username") String usuario,
                                                                      @Field("bd") String bd);

    /**********************       PETICION ENVIAR TABLA   *********************/

    @FormUrlEncoded
    @POST(Constantes.RUTA_OMM)
    Call<Mensaje> enviarTabla(@Field("accion") String accion, @Field("tipo") String tipoOperacion,
                              @Field(value = "valores", encoded = true) String valores,
                              @Field("tabla") String table, @Field("bd") String bd);



    /**********************       PETICION AGREGAR TOKEN   *********************/

    @FormUrlEncoded
    @POST(Constantes.RUTA_OMM)
    Call<Mensaje> enviarToken(@Field("accion") String accion, @Field("usuario") String usuario, @Field("token") String token);

    /**********************       PETICION DE ENVIAR INFORME ERROR   *********************/

    @FormUrlEncoded
    @POST(Constantes.RUTA_OMM)
    Call<Mensaje> enviarInformeError(@Field("accion") String accion, @Field("nombrebd") String nombreBd, @Field("descripcion") String descripcion,
                                     @Field("fecha") String fecha, @Field("usuario") String usuario,
                                     @Field("empresa") String empresa, @Field("tipo") String tipo,@Field("tipo_id") int tipo_id,
                                     @Field("telefono") String telefono);

    /**
     * Sends the same three fields as pedirTablaRespuestas and differs only in the accion value and
     * the type the reply is parsed into, so the accion passed must match the response type this
     * method expects.
     */
    @FormUrlEncoded
    @POST(Constantes.RUTA_OMM)
    Call<RespuestaPrincipalPreguntasSeguridad> pedirTablaPreguntas(@Field("accion") String accion, @Field("bd") String bd, @Field("tabla") String tabla);

    /**
     * The reply must fit RespuestaPrincipalRespuestasSeguridad, the same shape read by
     * pedirTablaRespuestaUsuario below.
     */
    @FormUrlEncoded
    @POST(Constantes.RUTA_OMM)
    Call<RespuestaPrincipalRespuestasSeguridad> pedirTablaRespuestas(@Field("accion") String accion, @Field("bd") String bd, @Field("tabla") String tabla);

    /**
     * Adds the user field to the request shape of pedirTablaRespuestas and parses into the same
     * response type.
     */
    @FormUrlEncoded
    @POST(Constantes.RUTA_OMM)
    Call<RespuestaPrincipalRespuestasSeguridad> pedirTablaRespuestaUsuario(@Field("accion") String accion, @Field("user") String usuario,
                                                                            @Field("bd") String bd, @Field("tabla") String tabla);

    /**********************       PETICION CONSULTAR USUARIO   *********************/

    @FormUrlEncoded
    @POST(Constantes.RUTA_ENVIO_SMS_RESTABLECER_PASS)
    Call<RespuestaVerificarUsuario> verificarUsuario(@Field("usuario") String usuario);

    /**********************       PETICION CONSULTAR ORDENES   *********************/

    @FormUrlEncoded
    @POST(Constantes.RUTA_OMM)
    Call<RespuestaOpenOrdenes> pedirTabla(@Field("accion") String accion, @Field("user") String usuario, @Field("bd") String bd, @Field("tabla") String tabla );


    /**********************       PETICION CONSULTAR ORDENES NUEVAS   *********************/

    @FormUrlEncoded
    @POST(Constantes.RUTA_OMM)
    Call<RespuestaArrayOrdenes> pedirOrdenesNuevas(@Field("accion") String accion, @Field("user") String usuario,
                                                   @Field("bd") String bd, @Field("ordenes") String ordenesSeparadasComas);

    /**********************       PETICION CONSULTAR MENSAJES NUEVOS   ****************************/

    @FormUrlEncoded
    @POST(Constantes.RUTA_OMM)
    Call<List<MensajeTecnico>> pedirMensajesNuevos(@Field("accion") String accion, @Field("tecnico") String usuario,
                                             @Field("bd") String bd, @Field("mensajes") String mensajesSeparadosComas);



    /**********************       PETICION CONSULTAR ORDENES ACTUALES   *********************/

    @FormUrlEncoded
    @POST(Constantes.RUTA_OMM)
    Call<RespuestaArrayOrdenes> enviarOrdenesActuales(@Field("accion") String accion, @Field("user") String usuario,
                                                  @Field("bd") String bd, @Field("ordenes") String ordenesSeparadas );


    /********************** ENVIAR ORDENES AL SERVICIO WEB DE REALIZADAS   ***************************/

    @POST( Constantes.RUTA_SIPREM_OFF_RECIBIR_ORDENES   )
    Call<Mensaje> enviarPaqueteOrdenesRealizadas(@Body PaqueteOrdenesRealizadas paqueteOrdenesRealizadas);


    /**********************       PETICION CONSULTAR ORDENES ACTUALES (PETICIONES Y NORMALES)   *********************/

    @FormUrlEncoded
    @POST(Constantes.RUTA_OMM)
    Call<Respuesta> enviarPeticionesOrdenesActuales(@Field("accion") String accion, @Field("user") String usuario,
                                                     @Field("bd") String bd, @Field("peticiones") String peticionesSeparadas );



    /**********************       PETICION CONFIRMAR ORDENES ASIGNADAS  Y DESASIGNADAS  *********************/

    @FormUrlEncoded
    @POST(Constantes.RUTA_OMM)
    Call<Mensaje> confirmarAsignadoYDesasignado(@Field("accion") String accion, @Field("user") String usuario,
                                                @Field("bd") String bd, @Field("ordenes") String ordenesSeparadas );

    //***********   UPLOAD A LA LISTA DE IMAGENES    *************

    @FormUrlEncoded
    @POST(Constantes.RUTA_OMM)
    Call<Mensaje> enviarListaDeImagenes(@Field("accion") String accion, @Field("contrata") String contrata,
                                    @Field("listaImagenes") String listaImagenes,
                                    @Field("tecnico") String tecnico, @Field("fecha") String fecha);


    //*****************  ENVIAR PETICION DE GENERAR ORDEN ***********************/

    @POST(Constantes.RUTA_PETICION_ORDEN)
    Call<Mensaje> pedirGenerarOrden(@Body PeticionOrden peticionOrden);


}
