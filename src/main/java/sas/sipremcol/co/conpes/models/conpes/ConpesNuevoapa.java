package sas.sipremcol.co.conpes.models.conpes;

import android.content.Context;

/**
 * Tabla conpes_nuevoapa.
 */
public class ConpesNuevoapa {

    private final Context context;

    public ConpesNuevoapa(Context context) {
        this.context = context;
    }
}
