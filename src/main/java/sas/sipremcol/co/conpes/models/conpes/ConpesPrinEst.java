/*
 * Its constructor accepts a Context and stores nothing; the class has no other members.
 */
package sas.sipremcol.co.conpes.models.conpes;

import android.content.Context;

/**
 * Tabla conpes_prinest.
 */
public class ConpesPrinEst {

    public ConpesPrinEst(Context context) {
    }
}
