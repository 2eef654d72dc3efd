package sas.sipremcol.co.conpes.modelos.datos;

/**
 * Answer to the current orders and order requests. Nothing reads it yet.
 */
public class Respuesta {
}
