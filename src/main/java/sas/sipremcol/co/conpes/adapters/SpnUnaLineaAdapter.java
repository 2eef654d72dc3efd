package sas.sipremcol.co.conpes.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter de spinner que muestra cada texto en una sola linea (layout con un TextView como raiz).
 */
public class SpnUnaLineaAdapter extends ArrayAdapter<String> {

    public SpnUnaLineaAdapter(Context context, int layout, List<String> items) {
        super(context, layout, items);
    }
}
