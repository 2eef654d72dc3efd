/*
 * Checks the preference helpers ManagerOrden, ManagerToken, PedirOrdenPref and CargadorBaseDatos
 * under Robolectric, writing values through the application context and reading them back. Each
 * test first asserts the defaults, which works because Robolectric gives every test a new
 * application with empty preferences.
 */
package sas.sipremcol.co.conpes.utilidades;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PreferenciasTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void managerOrdenGuardaElFlujoDeLaOrden() throws Exception {
        assertEquals("", ManagerOrden.getOrden(context));
        assertEquals(-1, ManagerOrden.getPagina(context));
        assertEquals("Dictado", ManagerOrden.getDescripcionTipoCenso(context));

        ManagerOrden.setOrden(context, "OS-1");
        ManagerOrden.setNPaso(context, 2);
        ManagerOrden.setNPason(context, 3);
        ManagerOrden.setFlujo(context, 4);
        ManagerOrden.setPagina(context, 5);
        // setTipoCenso takes the code, then the description, then the context, while the other
        // setters take the context first.
        ManagerOrden.setTipoCenso(1, "Verificado", context);

        assertEquals("OS-1", ManagerOrden.getOrden(context));
        assertEquals(2, ManagerOrden.getNPaso(context));
        assertEquals(3, ManagerOrden.getNPason(context));
        assertEquals(4, ManagerOrden.getFlujo(context));
        assertEquals(5, ManagerOrden.getPagina(context));
        assertEquals(1, ManagerOrden.getTipoCenso(context));
        assertEquals("Verificado", ManagerOrden.getDescripcionTipoCenso(context));
    }

    @Test
    public void managerOrdenRechazaOrdenNulaOVacia() throws Exception {
        ManagerOrden.setOrden(context, "OS-1");
        // Both null and a string of only spaces must throw IllegalAccessException. The value
        // "OS-1" stored before must still be there after each rejected call.
        for (String orden : new String[]{null, "  "}) {
            try {
                ManagerOrden.setOrden(context, orden);
                fail("orden '" + orden + "' aceptada");
            } catch (IllegalAccessException esperada) {
                assertEquals("OS-1", ManagerOrden.getOrden(context));
            }
        }
    }

    @Test
    public void managerTokenYPedirOrdenGuardanSusValores() {
        assertEquals("", ManagerToken.getToken(context));
        ManagerToken.setToken(context, "tk-1");
        assertEquals("tk-1", ManagerToken.getToken(context));

        // The value is written through the editor that PedirOrdenPref returns, then read straight
        // from the preference file named NOMBRE_PREF. commit writes at once, so the read that
        // follows sees it.
        new PedirOrdenPref(context).editar().putString(PedirOrdenPref.NIC, "777").commit();
        assertEquals("777", context.getSharedPreferences(PedirOrdenPref.NOMBRE_PREF, Context.MODE_PRIVATE)
                .getString(PedirOrdenPref.NIC, ""));
    }

    @Test
    public void cargadorBaseDatosPasaPorSusTresEstados() {
        // ausente: se guarda "no" y no cuenta como cargada
        assertFalse(CargadorBaseDatos.estaCargada(context));
        assertEquals("no", context.getSharedPreferences("cargado_db", Context.MODE_PRIVATE).getString("cargada", null));
        // The second read now meets the stored "no" instead of an absent key, and "no" must also
        // count as not loaded.
        assertFalse(CargadorBaseDatos.estaCargada(context));

        // Loading moves the flag to its third state, and the check after it expects that state to
        // read as loaded.
        CargadorBaseDatos.cargarBaseDeDatos(context);

        assertTrue(CargadorBaseDatos.estaCargada(context));
    }
}
