package sas.sipremcol.co.conpes.modelos.datos;

import java.util.ArrayList;

/**
 * Answer to the current orders and order requests. Nothing reads it yet.
 */
public class Respuesta {

    private String mensaje;
    private ArrayList<PeticionOrden> peticiones;
}
