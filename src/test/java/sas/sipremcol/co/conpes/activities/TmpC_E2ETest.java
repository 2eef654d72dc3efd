package sas.sipremcol.co.conpes.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import sas.sipremcol.co.conpes.R;
import sas.sipremcol.co.conpes.services.intentservices.SyncDatosLoginIntentService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static sas.sipremcol.co.conpes.activities.LoginPrueba.*;

@RunWith(RobolectricTestRunner.class)
public class TmpC_E2ETest {
    @Test
    public void nuevoUsuario() throws Exception {
        System.setProperty("sipremcol.servidor", "http://127.0.0.1:18765/");
        prepararDispositivo();
        LoginActivity login = abrirLogin();
        entrar(login, "1046", "inicial1", "SIP01");
        assertTrue(esperar(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent i = shadowOf(login).getNextStartedActivity();
        System.out.println("E2E started " + i);
        CambioPassActivity cp = Robolectric.buildActivity(CambioPassActivity.class, i).setup().get();
        ((EditText) cp.findViewById(R.id.edittext_user)).setText("1046");
        cp.findViewById(R.id.button).performClick();
        assertTrue(esperar(() -> cp.findViewById(R.id.linearlayout_change_password).getVisibility() == View.VISIBLE));
        List<String> sms = Files.readAllLines(Paths.get("/tmp/c-srv/stubs/servidor/almacen/sms.txt"));
        String ultima = sms.get(sms.size() - 1);
        System.out.println("E2E sms " + ultima);
        String codigo = ultima.replaceAll(".*?(\\d{6}).*", "$1");
        ((EditText) cp.findViewById(R.id.edittext_password)).setText("nueva123");
        ((EditText) cp.findViewById(R.id.edittext_password_repeat)).setText("nueva123");
        ((EditText) cp.findViewById(R.id.edittext_code)).setText(codigo);
        cp.findViewById(R.id.button).performClick();
        assertTrue(esperar(cp::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(cp).getResultCode());

        LoginActivity login2 = abrirLogin();
        entrar(login2, "1046", "nueva123", "SIP01");
        assertTrue(esperar(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
        Intent s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(SyncDatosLoginIntentService.class, s).create().handleIntent();
        assertTrue(esperar(() -> shadowOf(login2).peekNextStartedActivity() != null));
        System.out.println("E2E main " + shadowOf(login2).getNextStartedActivity());
        for (String t : new String[]{"articulos", "clientes", "open_ordenes", "open_datosum", "open_apaconen", "openr_nuevoapa", "conpes_accmat", "login", "peticiones_ordenes"})
            System.out.println("E2E " + t + " = " + consultar("SELECT count(*) FROM " + t));
        System.out.println("E2E ordenes " + consultar("SELECT group_concat(NUM_OS || ':' || ESTADO2) FROM open_ordenes"));
    }
}
