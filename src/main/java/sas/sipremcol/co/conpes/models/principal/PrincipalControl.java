package sas.sipremcol.co.conpes.models.principal;

import android.content.Context;

/**
 * Tabla principal_control.
 */
public class PrincipalControl {

    /**
     * Its constructor accepts a Context and stores nothing; the class has no other members.
     */
    public PrincipalControl(Context context) {
    }
}
