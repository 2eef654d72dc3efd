/*
 * Seeds two irregularities and three types, then opens the list activity. It checks that each row
 * shows an irregularity name and that tapping a row opens a dialog whose spinner lists that
 * irregularity's types. Confirming the dialog finishes the activity with the chosen type id and
 * the trimmed observation, but only when both a real type and some text are given.
 */
package sas.sipremcol.co.conpes.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.database.AppDbManager;

@RunWith(RobolectricTestRunner.class)
public class ListaIrregularidadesActivityTest {

    private ListaIrregularidadesActivity activity;
    private RecyclerView recycler;

    @Before
    public void setUp() {
        AppDbManager db = new AppDbManager(RuntimeEnvironment.getApplication());
        // Each irregularity row is (id, name); no bind arguments are needed, so null is passed.
        db.ejecutarSQL("INSERT INTO irregularidades VALUES (1, 'Medidor'), (2, 'Acometida')", null);
        // The second column links each type to an irregularity id, so 'Acometida' (2) owns types
        // 20 and 21 while 'Medidor' (1) owns only 10.
        db.ejecutarSQL("INSERT INTO irregularidades_tipo VALUES (10, 1, 'Medidor frenado'), (20, 2, 'Conexion directa'), (21, 2, 'Puente en bornera')", null);
        activity = Robolectric.buildActivity(ListaIrregularidadesActivity.class).setup().get();
        recycler = activity.findViewById(R.id.recycler_irregularidades);
        // Measuring and laying out the RecyclerView at 480x800 makes it bind its rows as child
        // views, which the tests read with getChildAt.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
    }

    /** Toca la fila y llena el dialogo que abre; devuelve el dialogo tras pulsar "agregar". */
    private AlertDialog agregar(int fila, int tipo, String observacion) {
        // fila is a child index in the laid-out list, and tipo is a spinner position rather than a
        // type id.
        recycler.getChildAt(fila).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) dialog.findViewById(R.id.dialog_spn_tipo_irregularidad)).setSelection(tipo);
        ((EditText) dialog.findViewById(R.id.dialog_edt_observacion_irregularidad)).setText(observacion);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, so finishing and the
        // result are visible to the asserts.
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void muestraLasIrregularidadesYElDialogoConLosTiposDeLaTocada() {
        assertEquals(2, recycler.getChildCount());
        assertEquals("Medidor", ((TextView) recycler.getChildAt(0)).getText().toString());
        assertEquals("Acometida", ((TextView) recycler.getChildAt(1)).getText().toString());

        recycler.getChildAt(1).performClick();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        Spinner spinner = dialog.findViewById(R.id.dialog_spn_tipo_irregularidad);
        // Three entries for the two types of 'Acometida' mean position 0 holds an extra entry, and
        // the real types start at position 1.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Conexion directa", spinner.getAdapter().getItem(1));
        assertEquals("Puente en bornera", spinner.getAdapter().getItem(2));
    }

    @Test
    public void sinObservacionOSinTipoNoDevuelveNada() {
        // A valid type with an observation of only spaces does not finish, so blank text counts as
        // empty.
        agregar(1, 1, "  ");
        assertFalse(activity.isFinishing());

        // Spinner position 0 is not a type, so even with text nothing is returned and the result
        // stays at the default RESULT_CANCELED.
        agregar(1, 0, "sellos rotos");
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void tipoYObservacionTerminanConElTipoElegido() {
        // Position 2 is 'Puente en bornera', so the result carries id 21, and the surrounding
        // spaces are trimmed off the observation.
        agregar(1, 2, " puente visible ");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(21, data.getIntExtra(ListaIrregularidadesActivity.EXTRA_ID_TIPO_IRREGULARIDAD_SELECCIONADO, -1));
        assertEquals("puente visible", data.getStringExtra(ListaIrregularidadesActivity.EXTRA_OBSERVACION));
    }
}
