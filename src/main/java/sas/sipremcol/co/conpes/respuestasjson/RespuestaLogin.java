package sas.sipremcol.co.conpes.respuestasjson;

/**
 * Answer of the login: the result, the server clock ("yyyy-MM-dd HH:mm") and the company of the user.
 */
public class RespuestaLogin {

    private String mensaje;
    private String fecha;
    private String empresa;

    public String getMensaje() {
        return mensaje;
    }

    public String getFecha() {
        return fecha;
    }

    public String getEmpresa() {
        return empresa;
    }
}
