/*
 * Exercises InstallMaterialDialog as opened by the add-material button of BeforeStep7Activity over
 * DatosMateriales data. Each refusal picks a row and quantity and expects one toast, an open
 * dialog and nothing new in conpes_dato_material. The serialized article instead starts
 * AgregarSerieMovilActivity and closes the dialog. Saved materials and meter rows are inserted
 * directly to trigger the duplicate and second-meter rules.
 */
package sas.sipremcol.co.conpes.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sas.sipremcol.co.conpes.dialogs.DatosMateriales.ORDEN;
import static sas.sipremcol.co.conpes.dialogs.DatosMateriales.elegir;
import static sas.sipremcol.co.conpes.dialogs.DatosMateriales.esperar;
import static sas.sipremcol.co.conpes.dialogs.DatosMateriales.sql;
import static sas.sipremcol.co.conpes.dialogs.DatosMateriales.uno;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.activities.AgregarSerieMovilActivity;
import sas.sipremcol.co.conpes.activities.conpes.BeforeStep7Activity;

/**
 * Reglas de InstallMaterialDialog, abierto desde su pantalla (BeforeStep7Activity).
 */
@RunWith(RobolectricTestRunner.class)
public class InstallMaterialDialogTest {

    private Application app;
    private BeforeStep7Activity activity;
    private DialogFragment dialogo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Seeding comes before buildActivity so the screen and dialog read the order, login and
        // articles.
        DatosMateriales.cargar(app);
        activity = Robolectric.buildActivity(BeforeStep7Activity.class).setup().get();
        dialogo = DatosMateriales.abrirDialogo(activity, R.id.button_add_material, "INSTALL_MATERIAL_DIALOG");
    }

    private void rechazado(int fila, String cantidad, String mensaje) {
        int toasts = ShadowToast.shownToastCount();
        elegir(dialogo, fila, cantidad);
        // The quantity is the assertion message so a failure names the case; counting toasts
        // proves exactly one was shown.
        assertEquals(cantidad, toasts + 1, ShadowToast.shownToastCount());
        assertEquals(cantidad, mensaje, ShadowToast.getTextOfLatestToast());
        assertTrue(dialogo.getDialog().isShowing());
    }

    @Test
    public void cantidadesFueraDeRegla_yElMismoMaterialDosVeces_seRechazan() {
        DatosMateriales.categoria(dialogo, 2);
        String mayor = "La cantidad ingresada es mayor a la asignada o la permitida";
        rechazado(0, "0", "Debe ingresar una cantidad mínima de 1");
        rechazado(0, "1001", "No puede ingresar más de 1000 unidades.");
        // U10: limite 20, stock 50; U11: limite 100, stock 50
        rechazado(0, "25", mayor);
        // 25 is within U10's stock but over its limit, and 60 is within U11's limit but over its
        // stock, so the rule checks both bounds.
        rechazado(1, "60", mayor);
        assertNull(uno(app, "SELECT material_coducc FROM conpes_dato_material"));

        // A U10 row saved for the order, written directly, sets up the duplicate rule.
        sql(app, "INSERT INTO conpes_dato_material VALUES ('U10', 2, '', ?)", ORDEN);
        rechazado(0, "1", "No se pueden ingresar dos veces el mismo material.");
        assertEquals("1", uno(app, "SELECT COUNT(*) FROM conpes_dato_material"));
        // Article 10's stock remains 50, so neither the rejections nor the direct insert changed
        // it.
        assertEquals("50", uno(app, "SELECT cantidad_material FROM articuloscliente WHERE codigo_material = 10"));
        assertFalse(activity.findViewById(R.id.button_add_material).isEnabled());
    }

    @Test
    public void segundoMedidorSeRechaza_yElSerializadoAbreAgregarSerie() {
        sql(app, "INSERT INTO conpes_dato_material VALUES ('U10', 2, '', ?)", ORDEN);
        sql(app, "INSERT INTO conpes_conapanu VALUES (?)", ORDEN);
        sql(app, "INSERT INTO conpes_nuevoapa VALUES (?)", ORDEN);
        sql(app, "INSERT INTO conpes_principal_nuevo_medidor VALUES (?)", ORDEN);
        DatosMateriales.categoria(dialogo, 1);
        // With rows in all three meter tables the meter is refused; deleting just the
        // conpes_conapanu row lets the same pick through.
        rechazado(0, "1", "No puede ingresar más de un medidor");

        sql(app, "DELETE FROM conpes_conapanu");
        elegir(dialogo, 0, "1");

        // U12 has serie 1, so choosing it starts AgregarSerieMovilActivity. Codtecnico 7 is the
        // client whose nif equals the login user, and the -9 default makes a missing type extra
        // fail.
        Intent serie = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgregarSerieMovilActivity.class.getName(), serie.getComponent().getClassName());
        assertEquals("U12", serie.getStringExtra("coducc"));
        assertEquals("7", serie.getStringExtra("codtecnico"));
        assertEquals(ORDEN, serie.getStringExtra("orden"));
        assertEquals(InstallMaterialDialog.Types.CONPES_WITHOUT_RELATION, serie.getIntExtra("type", -9));
        assertFalse(dialogo.isAdded());
        // The count still at 1 shows the dialog itself saved nothing for U12.
        assertEquals("1", uno(app, "SELECT COUNT(*) FROM conpes_dato_material"));
    }
}
