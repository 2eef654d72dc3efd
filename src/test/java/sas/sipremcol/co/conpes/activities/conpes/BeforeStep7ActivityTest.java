/*
 * Drives BeforeStep7Activity under Robolectric through its workforce and material dialogs, then
 * checks the rows each action leaves in the database, the stock in articuloscliente and the lists
 * on screen. Before each test, setUp loads the shared fixture through DatosMateriales.cargar, and
 * abrir starts the screen for an order carrying anomaly A12. Every dialog step is followed by
 * esperar before anything is asserted. eliminar removes a list row the way a user does, by long
 * press and confirmation, so deletions take the same path as in the app. The stock numbers assume
 * the fixture starts codes 10 and 11 at 50, which the install test shows by going from 50 to 46
 * and back.
 */
package sas.sipremcol.co.conpes.activities.conpes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sas.sipremcol.co.conpes.dialogs.DatosMateriales.ORDEN;
import static sas.sipremcol.co.conpes.dialogs.DatosMateriales.esperar;
import static sas.sipremcol.co.conpes.dialogs.DatosMateriales.uno;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.activities.AgregarSerieMovilActivity;
import sas.sipremcol.co.conpes.activities.Paso7Activity;
import sas.sipremcol.co.conpes.dialogs.DatosMateriales;

@RunWith(RobolectricTestRunner.class)
public class BeforeStep7ActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The Robolectric application, shared by the fixture loader and every SQL check in the
        // tests.
        app = RuntimeEnvironment.getApplication();
        // Fills the database with the catalog, stock and order ORDEN that the tests count on,
        // before any screen is built, so the activity reads that state when it starts.
        DatosMateriales.cargar(app);
    }

    private BeforeStep7Activity abrir() {
        // Passes anomaly A12 in the intent so the continue test can check it is forwarded; esperar
        // runs before the activity is returned, so callers see the lists after it.
        BeforeStep7Activity activity = Robolectric.buildActivity(BeforeStep7Activity.class,
                new Intent(app, BeforeStep7Activity.class).putExtra("anomalia", "A12")).setup().get();
        esperar();
        return activity;
    }

    private static RecyclerView lista(BeforeStep7Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Toque largo en la fila y "Si, eliminar" en la confirmacion. */
    private static void eliminar(RecyclerView lista, int fila) {
        // findViewHolderForAdapterPosition only returns a holder for a row that is laid out, so
        // fila must be on screen. The long press opens an AlertDialog whose positive button
        // confirms, and esperar lets the removal finish before the caller asserts.
        lista.findViewHolderForAdapterPosition(fila).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar();
    }

    /**
     * Seeds workforce 2 so removal can be seen to touch only this order and workforce: an
     * installed U11 (3) and a retired U10 (1) under workforce 2 for ORDEN, plus an OS2 U10 and a
     * U11 with empty workforce, both of which must survive.
     */
    @Test
    public void manoDeObraDeLaOrdenSeAgregaConElDialogoYSeQuitaConSusMateriales() {
        // Material instalado y uno retirado de la mano de obra 2, que la orden aun no tiene
        DatosMateriales.sql(app, "INSERT INTO conpes_dato_material VALUES ('U11', 3, 2, ?)", ORDEN);
        DatosMateriales.sql(app, "INSERT INTO conpes_dato_material_ret VALUES ('U10', 1, 2, ?)", ORDEN);
        // La mano de obra 2 en otra orden, y el mismo U11 instalado aparte en esta, se quedan
        DatosMateriales.sql(app, "INSERT INTO conpes_dato_material VALUES ('U10', 4, 2, 'OS2'), ('U11', 5, '', ?)", ORDEN);
        DatosMateriales.sql(app, "INSERT INTO conpes_principal_mano_obra (mano_obra_id, num_orden) VALUES (2, 'OS2')");
        // On opening, the single workforce row comes from the fixture and the three material rows
        // are the ORDEN rows seeded above; the OS2 row is not shown.
        BeforeStep7Activity activity = abrir();
        RecyclerView manosDeObra = lista(activity, R.id.recyclerview_workforces);
        assertEquals(1, manosDeObra.getAdapter().getItemCount());
        assertEquals(3, lista(activity, R.id.recyclerview_materials).getAdapter().getItemCount());

        // The picker offers two workforces. Index 1, "Cambio de medidor", is workforce 2, as the
        // mano_obra_id check after saving shows, and the quantity dialog that follows is confirmed
        // with 2.
        DialogFragment dialogo = DatosMateriales.abrirDialogo(activity, R.id.button_add_workforces, "DIALOG_FIND_WORKFORCE");
        ListView opciones = ((androidx.appcompat.app.AlertDialog) dialogo.getDialog()).getListView();
        assertEquals(2, opciones.getAdapter().getCount());
        assertEquals("Cambio de medidor", opciones.getAdapter().getItem(1));
        opciones.performItemClick(null, 1, 1);
        esperar();
        androidx.appcompat.app.AlertDialog cantidad = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) cantidad.findViewById(R.id.edittext_quantity)).setText("2");
        cantidad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        esperar();

        // The list grows to two rows, the newest ORDEN row (highest id) is workforce 2, and the
        // add button stays enabled.
        assertEquals(2, manosDeObra.getAdapter().getItemCount());
        assertEquals("2", uno(app, "SELECT mano_obra_id FROM conpes_principal_mano_obra WHERE num_orden = ? ORDER BY id DESC", ORDEN));
        assertTrue(activity.findViewById(R.id.button_add_workforces).isEnabled());

        // Removing the new workforce also removes its materials. Of the four material rows only
        // OS2's U10 (4) and the unassigned U11 (5) remain, the retired U10 is gone, and OS2 keeps
        // its own workforce 2.
        eliminar(manosDeObra, 1);

        assertEquals(1, manosDeObra.getAdapter().getItemCount());
        assertEquals("OS2", uno(app, "SELECT group_concat(num_orden) FROM conpes_principal_mano_obra WHERE mano_obra_id = 2"));
        assertEquals("4,5", uno(app, "SELECT group_concat(material_cant) FROM conpes_dato_material"));
        assertNull(uno(app, "SELECT material_coducc FROM conpes_dato_material_ret"));
        assertEquals(1, lista(activity, R.id.recyclerview_materials).getAdapter().getItemCount());
        // Code 11 goes from 50 to 53 because the 3 installed U11 are returned. Code 10 stays at 50
        // because the retired U10 never took stock.
        assertEquals("50", uno(app, "SELECT cantidad_material FROM articuloscliente WHERE codigo_material = 10"));
        assertEquals("53", uno(app, "SELECT cantidad_material FROM articuloscliente WHERE codigo_material = 11"));
    }

    /**
     * Installing 4 of the first category-2 material (U10) stores it for ORDEN and lowers code 10
     * from 50 to 46. Deleting the row empties the table and restores 50.
     */
    @Test
    public void materialInstaladoBajaElStockYAlQuitarloVuelve() {
        BeforeStep7Activity activity = abrir();
        DialogFragment dialogo = DatosMateriales.abrirDialogo(activity, R.id.button_add_material, "INSTALL_MATERIAL_DIALOG");
        DatosMateriales.categoria(dialogo, 2);
        DatosMateriales.elegir(dialogo, 0, "4");

        assertEquals("4", uno(app, "SELECT material_cant FROM conpes_dato_material WHERE material_coducc = 'U10' AND num_orden = ?", ORDEN));
        assertEquals("46", uno(app, "SELECT cantidad_material FROM articuloscliente WHERE codigo_material = 10"));
        RecyclerView materiales = lista(activity, R.id.recyclerview_materials);
        assertEquals(1, materiales.getAdapter().getItemCount());
        assertTrue(activity.findViewById(R.id.button_add_material).isEnabled());

        eliminar(materiales, 0);

        assertEquals(0, materiales.getAdapter().getItemCount());
        assertNull(uno(app, "SELECT material_coducc FROM conpes_dato_material"));
        assertEquals("50", uno(app, "SELECT cantidad_material FROM articuloscliente WHERE codigo_material = 10"));
    }

    /**
     * A retired pick goes to conpes_dato_material_ret, closes its dialog and leaves stock alone.
     * Picking the same article a second time is refused with a toast and writes no second row.
     */
    @Test
    public void materialRetiradoSeListaSinTocarElStock_noSeRepite_ySeElimina() {
        BeforeStep7Activity activity = abrir();
        DialogFragment dialogo = DatosMateriales.abrirDialogo(activity, R.id.button_remove_material, "REMOVE_MATERIAL_DIALOG");
        // Familias de la mano de obra 1 en pantalla: Medidores y Cables (U10, U11)
        DatosMateriales.categoria(dialogo, 2);
        DatosMateriales.elegir(dialogo, 1, "2");

        // isAdded being false shows the dialog dismissed itself after a valid choice.
        assertFalse(dialogo.isAdded());
        assertEquals("2", uno(app, "SELECT material_cant FROM conpes_dato_material_ret WHERE material_coducc = 'U11' AND num_orden = ?", ORDEN));
        assertEquals("50", uno(app, "SELECT cantidad_material FROM articuloscliente WHERE codigo_material = 11"));
        RecyclerView materiales = lista(activity, R.id.recyclerview_materials);
        // The row text joins code, quantity and state with middle dots, and "Retirado" marks a row
        // from the retired table.
        TextView fila = materiales.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textview_description);
        assertEquals("U11 · Cantidad: 2 · Retirado", fila.getText().toString());

        dialogo = DatosMateriales.abrirDialogo(activity, R.id.button_remove_material, "REMOVE_MATERIAL_DIALOG");
        DatosMateriales.categoria(dialogo, 2);
        DatosMateriales.elegir(dialogo, 1, "2");
        assertEquals("No puede elegir dos veces el mismo artículo", ShadowToast.getTextOfLatestToast());
        assertEquals("1", uno(app, "SELECT COUNT(*) FROM conpes_dato_material_ret"));
        // The dialog is dismissed by hand after the refused pick, so no dialog stands in front of
        // the list when the row is deleted.
        dialogo.dismiss();
        esperar();

        eliminar(materiales, 0);

        assertEquals(0, materiales.getAdapter().getItemCount());
        assertNull(uno(app, "SELECT material_coducc FROM conpes_dato_material_ret"));
        assertEquals("50", uno(app, "SELECT cantidad_material FROM articuloscliente WHERE codigo_material = 11"));
    }

    /**
     * A meter (category 1) needs a serial. Picking it starts AgregarSerieMovilActivity, and only a
     * saved serial records the meter, lowers its stock and lists it. Article 13 adds a second
     * serial meter in family 1 so the one-meter rule can be tested.
     */
    @Test
    public void medidorConSuSerieSeListaBajaElStock_yUnSegundoMedidorSeRechaza() {
        DatosMateriales.sql(app, "INSERT INTO articulos (codarticulo, descripcion, codigoucc, codfamilia, serie, conpes) VALUES (13, 'Medidor 3F', 'U13', 1, 1, 1)");
        // Built without the anomaly extra, which this test does not need.
        ActivityController<BeforeStep7Activity> pantalla = Robolectric.buildActivity(BeforeStep7Activity.class).setup();
        BeforeStep7Activity activity = pantalla.get();
        DialogFragment dialogo = DatosMateriales.abrirDialogo(activity, R.id.button_add_material, "INSTALL_MATERIAL_DIALOG");
        DatosMateriales.categoria(dialogo, 1);
        DatosMateriales.elegir(dialogo, 0, "1");

        // Nothing is listed yet; the next started activity is the serial screen, which the test
        // builds and drives itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgregarSerieMovilActivity.class.getName(), intent.getComponent().getClassName());
        // The list screen is paused so it can be resumed later, as when the user returns from the
        // serial screen.
        pantalla.pause();
        AgregarSerieMovilActivity serie = Robolectric.buildActivity(AgregarSerieMovilActivity.class, intent).setup().get();
        EditText campo = serie.findViewById(R.id.edittext_serie);
        // Saving with the field empty sets its error and writes nothing to series.
        serie.findViewById(R.id.button_guardar_serie).performClick();
        assertEquals("Este campo es obligatorio.", String.valueOf(campo.getError()));
        assertNull(uno(app, "SELECT serie FROM series"));

        // With a serial entered, the screen finishes, the serial is stored for article 12 and
        // ORDEN, and stock of code 12 drops to 4.
        campo.setText("M-0001");
        serie.findViewById(R.id.button_guardar_serie).performClick();
        assertTrue(serie.isFinishing());
        assertEquals("M-0001", uno(app, "SELECT serie FROM series WHERE codarticulo = 12 AND orden = ?", ORDEN));
        assertEquals("4", uno(app, "SELECT cantidad_material FROM articuloscliente WHERE codigo_material = 12"));

        // Resuming followed by esperar makes the list show U12 installed with quantity 1.
        pantalla.resume();
        esperar();
        RecyclerView materiales = lista(activity, R.id.recyclerview_materials);
        TextView fila = materiales.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textview_description);
        assertEquals("U12 · Cantidad: 1 · Instalado", fila.getText().toString());

        // A second meter, index 1 of category 1, is refused while one is already installed.
        dialogo = DatosMateriales.abrirDialogo(activity, R.id.button_add_material, "INSTALL_MATERIAL_DIALOG");
        DatosMateriales.categoria(dialogo, 1);
        DatosMateriales.elegir(dialogo, 1, "1");
        assertEquals("No puede ingresar más de un medidor", ShadowToast.getTextOfLatestToast());

        // Con otro material instalado, quitar el medidor deja instalar otro en su lugar
        dialogo = DatosMateriales.abrirDialogo(activity, R.id.button_add_material, "INSTALL_MATERIAL_DIALOG");
        // Another material is installed first so the list keeps a row. Deleting row 0, the meter,
        // clears its entries from conpes_nuevoapa, conpes_conapanu and
        // conpes_principal_nuevo_medidor, and a new meter pick again opens the serial screen.
        DatosMateriales.categoria(dialogo, 2);
        DatosMateriales.elegir(dialogo, 0, "1");
        eliminar(materiales, 0);
        assertNull(uno(app, "SELECT NUM_OS FROM conpes_nuevoapa"));
        assertNull(uno(app, "SELECT NUM_OS FROM conpes_conapanu"));
        assertNull(uno(app, "SELECT ca_orden FROM conpes_principal_nuevo_medidor"));
        dialogo = DatosMateriales.abrirDialogo(activity, R.id.button_add_material, "INSTALL_MATERIAL_DIALOG");
        DatosMateriales.categoria(dialogo, 1);
        DatosMateriales.elegir(dialogo, 0, "1");
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgregarSerieMovilActivity.class.getName(), intent.getComponent().getClassName());
    }

    /**
     * Each material dialog must survive recreate(). It is opened on the current activity, the
     * activity is recreated, and the fragment is found by tag on the new activity before it is
     * used.
     */
    @Test
    public void losDialogosDeMaterialSiguenAlRecrearLaPantalla() {
        ActivityController<BeforeStep7Activity> pantalla = Robolectric.buildActivity(BeforeStep7Activity.class).setup();
        String[] etiquetas = {"INSTALL_MATERIAL_DIALOG", "REMOVE_MATERIAL_DIALOG"};
        int[] botones = {R.id.button_add_material, R.id.button_remove_material};
        for (int i = 0; i < 2; i++) {
            DatosMateriales.abrirDialogo(pantalla.get(), botones[i], etiquetas[i]);
            pantalla.recreate();
            esperar();
            // pantalla.get() now returns the recreated activity, so the fragment is looked up
            // again instead of reusing the reference from before recreation.
            DialogFragment dialogo = (DialogFragment) pantalla.get().getSupportFragmentManager().findFragmentByTag(etiquetas[i]);
            DatosMateriales.categoria(dialogo, 2);
            // Index i picks U10 in the install dialog and U11 in the remove dialog, both with
            // quantity 2, which the two queries below confirm.
            DatosMateriales.elegir(dialogo, i, "2");
        }
        assertEquals("U10", uno(app, "SELECT material_coducc FROM conpes_dato_material WHERE material_cant = 2"));
        assertEquals("U11", uno(app, "SELECT material_coducc FROM conpes_dato_material_ret WHERE material_cant = 2"));
    }

    /**
     * Continue forwards the anomaly from the starting intent to Paso7Activity and finishes this
     * screen.
     */
    @Test
    public void continuarAbrePaso7ConLaAnomalia() {
        BeforeStep7Activity activity = abrir();
        activity.findViewById(R.id.button_continue).performClick();

        Intent siguiente = shadowOf(activity).getNextStartedActivity();
        assertEquals(Paso7Activity.class.getName(), siguiente.getComponent().getClassName());
        assertEquals("A12", siguiente.getStringExtra("anomalia"));
        assertTrue(activity.isFinishing());
    }
}
