/*
 * Opens the seal form with the extras that set its title, seal number and preselected type. It
 * checks the toasts for a missing state and for missing detail, and that state 7 saves without
 * position, type or color. A good save finishes with RESULT_OK and returns a Sello with no image
 * path under "ARG_SELLO_DILIGENCIADO".
 */
package sas.sipremcol.co.conpes.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.modelos.datos.Sello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiligenciarSelloActivityTest {

    @Test
    public void pideElDetalleSalvoEnLosEstadosSinSello() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiligenciarSelloActivity.class)
                .putExtra("ARG_ORDEN", "500").putExtra("ARG_TIPO_SELLO", 1).putExtra("ARG_SELLO", "S-9")
                .putExtra("ARG_NUM_SELLO", 2).putExtra("ARG_POST_FIJO_NOMBRE_IMG", "S-9");
        DiligenciarSelloActivity form = Robolectric.buildActivity(DiligenciarSelloActivity.class, intent).setup().get();
        Spinner estado = form.findViewById(R.id.spn_estado_sello);
        // The title joins the number extra 2 and the seal extra "S-9" into "Sello 2: S-9".
        assertEquals("Sello 2: S-9", ((TextView) form.findViewById(R.id.txt_titulo_sello)).getText().toString());
        // ARG_TIPO_SELLO 1 preselects position 1 of the type spinner.
        assertEquals(1, ((Spinner) form.findViewById(R.id.spn_tipo_sello)).getSelectedItemPosition());

        // The state spinner is still at its starting position, which the form treats as no state
        // chosen.
        form.findViewById(R.id.btn_guardar_sello).performClick();
        assertEquals("Seleccione el estado del sello", ShadowToast.getTextOfLatestToast());

        // Estado 4 sin color: falta el detalle
        estado.setSelection(4);
        ((Spinner) form.findViewById(R.id.spn_posicion_sello)).setSelection(3);
        form.findViewById(R.id.btn_guardar_sello).performClick();
        assertEquals("Seleccione la posicion, el tipo y el color del sello", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the form open, so no result has been set yet.
        assertFalse(form.isFinishing());

        // Estado 7 no lleva posicion, tipo ni color
        estado.setSelection(7);
        form.findViewById(R.id.btn_guardar_sello).performClick();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The filled seal travels back as a Serializable extra, so it is cast back to Sello.
        Sello sello = (Sello) shadowOf(form).getResultIntent().getSerializableExtra("ARG_SELLO_DILIGENCIADO");
        assertEquals(7, sello.getEstado());
        // One assertion requires position, type and color to add up to zero, as they do when state
        // 7 leaves them unset.
        assertEquals(0, sello.getPosicion() + sello.getTipo() + sello.getColor());
        assertNull(sello.getRutaImg());
    }
}
