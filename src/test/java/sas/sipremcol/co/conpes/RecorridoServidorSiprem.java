package sas.sipremcol.co.conpes;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sas.sipremcol.co.conpes.activities.LoginActivity;
import sas.sipremcol.co.conpes.activities.LoginPrueba;
import sas.sipremcol.co.conpes.activities.MainActivity;
import sas.sipremcol.co.conpes.services.intentservices.SyncDatosLoginIntentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sas.sipremcol.co.conpes.activities.LoginPrueba.consultar;
import static sas.sipremcol.co.conpes.activities.LoginPrueba.esperar;

/**
 * Corre la app bajo Robolectric contra el servidor de stubs/servidor (no es parte de `mvn test`):
 * el tecnico 1045 entra desde el lanzador, la sincronizacion baja las tablas de su empresa y abre
 * el MainActivity. Como se arranca: ver README.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorridoServidorSiprem {

    @Test
    public void elTecnicoEntraSincronizaYLlegaAlMain() throws Exception {
        assertNotNull("Falta -Dsipremcol.servidor=http://127.0.0.1:<puerto>/", System.getProperty("sipremcol.servidor"));
        LoginPrueba.prepararDispositivo();
        LoginActivity login = LoginPrueba.abrirLogin();
        LoginPrueba.entrar(login, "1045", "clave123", "SIP01");

        assertTrue("El login no arranco la sincronizacion",
                esperar(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
        Intent servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(SyncDatosLoginIntentService.class, servicio).create().handleIntent();

        assertTrue("La sincronizacion no termino", esperar(login::isFinishing));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        System.out.println("Ordenes: " + consultar("SELECT group_concat(NUM_OS) FROM open_ordenes")
                + ", articulos: " + consultar("SELECT COUNT(*) FROM articulos")
                + ", mano de obra CONPES: " + consultar("SELECT COUNT(*) FROM conpes_mano_obra"));
    }
}
