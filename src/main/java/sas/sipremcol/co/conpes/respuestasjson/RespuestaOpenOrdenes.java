package sas.sipremcol.co.conpes.respuestasjson;

import java.util.ArrayList;

import sas.sipremcol.co.conpes.modelos.open.OpenOrdenes;

/**
 * The open_ordenes table of the user. Nothing reads it yet.
 */
public class RespuestaOpenOrdenes {

    private ArrayList<OpenOrdenes> open_ordenes;
}
