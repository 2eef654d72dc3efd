package sas.sipremcol.co.conpes.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static sas.sipremcol.co.conpes.dialogs.DatosMateriales.ORDEN;
import static sas.sipremcol.co.conpes.dialogs.DatosMateriales.esperar;

import android.app.Application;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import sas.sipremcol.co.conpes.R;

/**
 * RemoveMaterialDialog y OtherSuplyDialog alojados en AnfitrionDialogos.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogosSinAnfitrionTest {

    private Application app;
    private AnfitrionDialogos anfitrion;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DatosMateriales.cargar(app);
        anfitrion = Robolectric.buildActivity(AnfitrionDialogos.class).setup().get();
    }

    @Test
    public void retiroEntregaElMaterialYLaCantidad_yRechazaUnoYaElegido() {
        DatosMateriales.sql(app, "INSERT INTO conpes_dato_material_ret VALUES ('U10', 1, 1, ?)", ORDEN);
        RemoveMaterialDialog dialogo = RemoveMaterialDialog.getInstance(anfitrion, 2, ORDEN, new ArrayList<>(Collections.singletonList(1)));
        dialogo.show(anfitrion.getSupportFragmentManager(), "REMOVE");
        esperar();
        // Familias de la mano de obra 1: Medidores y Cables (U10, U11)
        DatosMateriales.categoria(dialogo, 2);

        DatosMateriales.elegir(dialogo, 0, "2");
        assertEquals("No puede elegir dos veces el mismo artículo", ShadowToast.getTextOfLatestToast());
        assertNull(anfitrion.codigo);

        DatosMateriales.elegir(dialogo, 1, "2");
        assertEquals("Conector", anfitrion.articulo);
        assertEquals("U11", anfitrion.codigo);
        assertEquals(2, anfitrion.cantidad);
        assertFalse(dialogo.isAdded());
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
        assertEquals("Este campo es obligatorio", String.valueOf(watts.getError()));
        assertNull(anfitrion.aparato);

        watts.setText("150");
        dialogo.requireView().findViewById(R.id.button_add_supply).performClick();
        esperar();
        assertEquals("{\"descripcion\":\"Nevera\",\"cantidad\":2,\"watts\":150}", new Gson().toJson(anfitrion.aparato));
        assertFalse(dialogo.isAdded());
    }
}
