package sas.sipremcol.co.conpes.models.conpes;

import android.content.Context;

/**
 * Tabla conpes_prinest.
 */
public class ConpesPrinEst {

    private final Context context;

    public ConpesPrinEst(Context context) {
        this.context = context;
    }
}
