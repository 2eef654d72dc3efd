package sas.sipremcol.co.conpes.respuestasjson;

import java.util.ArrayList;

import sas.sipremcol.co.conpes.modelos.principales.PrincipalPreguntasSeguridad;

/**
 * The security question table. Nothing reads it yet.
 */
public class RespuestaPrincipalPreguntasSeguridad {

    private ArrayList<PrincipalPreguntasSeguridad> principal_preguntas_seguridad;
}
