/*
 * Its constructor accepts a Context and stores nothing; the class has no other members.
 */
package sas.sipremcol.co.conpes.models.conpes;

import android.content.Context;

/**
 * Tabla conpes_dato_material.
 */
public class ConpesDatoMaterial {

    public ConpesDatoMaterial(Context context) {
    }
}
