package sas.sipremcol.co.conpes.respuestasjson;

/**
 * The security question table. Nothing reads it yet.
 */
public class RespuestaPrincipalPreguntasSeguridad {
}
