/*
 * Checks OtherSuplyDialog inside AnfitrionDialogos, which keeps the OtherSupply handed to
 * onFinish. A missing watts value must block delivery, and a complete form must deliver the typed
 * values and close the dialog.
 */
package sas.sipremcol.co.conpes.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static sas.sipremcol.co.conpes.dialogs.DatosMateriales.esperar;

import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sas.sipremcol.co.conpes.R;

/**
 * OtherSuplyDialog alojado en AnfitrionDialogos.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogosSinAnfitrionTest {

    private AnfitrionDialogos anfitrion;

    @Before
    public void setUp() {
        // setup() takes the activity to resumed so its fragment manager can show the dialog.
        anfitrion = Robolectric.buildActivity(AnfitrionDialogos.class).setup().get();
    }

    @Test
    public void otroAparatoRechazaCampoVacio_yEntregaElAparato() {
        OtherSuplyDialog dialogo = OtherSuplyDialog.newInstance();
        dialogo.show(anfitrion.getSupportFragmentManager(), "OTHER");
        esperar();
        TextView descripcion = dialogo.requireView().findViewById(R.id.textinputedittext_description);
        TextView cantidad = dialogo.requireView().findViewById(R.id.textinputedittext_amount);
        TextView watts = dialogo.requireView().findViewById(R.id.textinputedittext_watts);
        descripcion.setText("Nevera");
        cantidad.setText("2");

        dialogo.requireView().findViewById(R.id.button_add_supply).performClick();
        // getError returns a CharSequence, hence String.valueOf; aparato still null shows onFinish
        // was not called.
        assertEquals("Este campo es obligatorio", String.valueOf(watts.getError()));
        assertNull(anfitrion.aparato);

        watts.setText("150");
        dialogo.requireView().findViewById(R.id.button_add_supply).performClick();
        esperar();
        // Comparing the Gson JSON checks every field at once and shows amount and watts were
        // parsed to numbers.
        assertEquals("{\"descripcion\":\"Nevera\",\"cantidad\":2,\"watts\":150}", new Gson().toJson(anfitrion.aparato));
        // isAdded false means the dialog removed itself after delivering.
        assertFalse(dialogo.isAdded());
    }
}
