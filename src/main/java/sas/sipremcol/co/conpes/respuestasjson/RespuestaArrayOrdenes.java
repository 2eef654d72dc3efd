package sas.sipremcol.co.conpes.respuestasjson;

/**
 * The data of the asked orders, in the form of RespuestaPedirTablasSipremOff: cadena[i] holds the
 * insert statements of tabla[i], separated by ";".
 */
public class RespuestaArrayOrdenes {

    private String[] tabla;
    private String[] cadena;

    public String[] getTabla() {
        return tabla;
    }

    public String[] getCadena() {
        return cadena;
    }
}
