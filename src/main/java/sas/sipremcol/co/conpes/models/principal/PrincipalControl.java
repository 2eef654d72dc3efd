package sas.sipremcol.co.conpes.models.principal;

import android.content.Context;

/**
 * Tabla principal_control.
 */
public class PrincipalControl {

    private final Context context;

    public PrincipalControl(Context context) {
        this.context = context;
    }
}
