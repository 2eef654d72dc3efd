package sas.sipremcol.co.conpes.respuestasjson;

/**
 * Answer of send_sms: ok (with the code sent to the user's phone), no_match, no_phone, no_time or fail.
 */
public class RespuestaVerificarUsuario {

    private String mensaje;
    private int codigo;

    public String getMensaje() {
        return mensaje;
    }

    public int getCodigo() {
        return codigo;
    }
}
