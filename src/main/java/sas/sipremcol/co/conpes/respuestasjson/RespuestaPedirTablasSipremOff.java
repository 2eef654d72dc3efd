package sas.sipremcol.co.conpes.respuestasjson;

import sas.sipremcol.co.conpes.modelos.datos.PeticionOrden;

/**
 * The company tables: cadena[i] holds the insert statements of tabla[i], separated by ";".
 * peticionesOrdenes is null when the server sends none.
 */
public class RespuestaPedirTablasSipremOff {

    private String[] tabla;
    private String[] cadena;
    private PeticionOrden[] peticionesOrdenes;

    public String[] getTabla() {
        return tabla;
    }

    public String[] getCadena() {
        return cadena;
    }

    public PeticionOrden[] getPeticionesOrdenes() {
        return peticionesOrdenes;
    }
}
