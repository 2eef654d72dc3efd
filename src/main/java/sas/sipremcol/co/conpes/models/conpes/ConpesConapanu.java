package sas.sipremcol.co.conpes.models.conpes;

import android.content.Context;

/**
 * Tabla conpes_conapanu.
 */
public class ConpesConapanu {

    private final Context context;

    public ConpesConapanu(Context context) {
        this.context = context;
    }
}
