/*
 * Carries a list of PrincipalRespuestasSeguridad in the principal_respuestas_seguridad field,
 * which its getter returns as it is; the list stays null until something fills it.
 */
package sas.sipremcol.co.conpes.respuestasjson;

import java.util.ArrayList;

import sas.sipremcol.co.conpes.modelos.principales.PrincipalRespuestasSeguridad;

public class RespuestaPrincipalRespuestasSeguridad {

    private ArrayList<PrincipalRespuestasSeguridad> principal_respuestas_seguridad;

    public ArrayList<PrincipalRespuestasSeguridad> getPrincipal_respuestas_seguridad() {
        return principal_respuestas_seguridad;
    }
}
