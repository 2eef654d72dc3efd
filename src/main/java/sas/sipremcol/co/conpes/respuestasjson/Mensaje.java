package sas.sipremcol.co.conpes.respuestasjson;

/**
 * Plain answer of the server, e.g. {"mensaje":"ok_excepcion"}.
 */
public class Mensaje {

    private String mensaje;

    public String getMensaje() {
        return mensaje;
    }
}
