/*
 * Checks that the restore-code screen compares the typed code with the one passed in the
 * "cod_rest" extra. A wrong code shows an error toast and opens nothing, while the right code,
 * even with spaces around it, opens the password change screen.
 */
package sas.sipremcol.co.conpes.activities;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sas.sipremcol.co.conpes.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CodRestaurarPassActivityTest {

    @Test
    public void soloElCodigoCorrectoAbreElCambioDeContrasena() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CodRestaurarPassActivity.class).putExtra("cod_rest", "4321");
        CodRestaurarPassActivity actividad = Robolectric.buildActivity(CodRestaurarPassActivity.class, intent).setup().get();
        EditText codigo = actividad.findViewById(R.id.edt_cod_rest_pass);

        codigo.setText("1234");
        actividad.findViewById(R.id.btn_validar_cod_restauracion).performClick();
        assertEquals("El codigo es incorrecto", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity takes the next started intent, so null here proves that the wrong
        // code started no activity.
        assertNull(shadowOf(actividad).getNextStartedActivity());

        // The spaces around "4321" show that the typed text is trimmed before it is compared with
        // the extra.
        codigo.setText(" 4321 ");
        actividad.findViewById(R.id.btn_validar_cod_restauracion).performClick();
        assertEquals(CambioPassActivity.class.getName(), shadowOf(actividad).getNextStartedActivity().getComponent().getClassName());
    }
}
