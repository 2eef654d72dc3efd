package sas.sipremcol.co.conpes.respuestasjson;

/**
 * The open_ordenes table of the user. Nothing reads it yet.
 */
public class RespuestaOpenOrdenes {
}
