/*
 * Tests the helpers around the login table: recording a login and a logout, the queries that read
 * them back, and what they return when nothing was stored. hoy uses the same yyyy-MM-dd format as
 * the stored dates, so it can be compared with them directly. The tests show that reads with no
 * user use the newest row, while per-user reads filter by user and password.
 */
package sas.sipremcol.co.conpes.utilidades;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ManagerLoginTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Today's date, formatted with the device's default locale.
     */
    private final String hoy = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

    @Test
    public void registraLoginYLogoutDelUsuario() {
        // False while no login row exists for this user and password.
        assertFalse(ManagerLogin.primerLogin(context, "1001", "clave"));
        ManagerLogin.insertarLogin(context, "1001", "clave", "2026-12-16", "08:00:00", "imei-1", "EMP");

        assertTrue(ManagerLogin.primerLogin(context, "1001", "clave"));
        assertEquals("1001", ManagerLogin.getUsuarioLogueado(context));
        assertEquals("EMP", ManagerLogin.getEmpresa(context));
        assertEquals("imei-1", ManagerLogin.getImei(context));
        assertEquals("2026-12-16", ManagerLogin.fechaUltimoLogin(context, "1001", "clave"));
        assertEquals("login", ManagerLogin.ultimaAccion(context, "1001", "clave"));
        // estaLogueadoHoy2 compares the given date with the stored login date for that user.
        assertTrue(ManagerLogin.estaLogueadoHoy2(context, "1001", "clave", "2026-12-16"));
        // The login was stored with a date other than today, so it does not count as today's
        // login.
        assertFalse(ManagerLogin.estaLogueadoHoy(context, hoy));

        ManagerLogin.insertarLogout(context);

        // The logout is stamped with today's date, not with the login date.
        assertEquals(hoy, ManagerLogin.fechaUltimoLogout(context, "1001", "clave"));
        assertEquals("logout", ManagerLogin.ultimaAccion(context, "1001", "clave"));
        assertFalse(ManagerLogin.estaLogueadoHoy(context, hoy));
    }

    @Test
    public void sinLoginNoHayLogoutNiUsuario() {
        ManagerLogin.insertarLogout(context);

        // With no login row, logout stores nothing and each reader returns an empty string, not
        // null.
        assertEquals("", ManagerLogin.ultimaAccion(context, "1001", "clave"));
        assertEquals("", ManagerLogin.fechaUltimoLogout(context, "1001", "clave"));
        assertEquals("", ManagerLogin.getUsuarioLogueado(context));
        assertEquals("", ManagerLogin.fechaUltimoLogin(context, "1001", "clave"));
    }

    @Test
    public void elUltimoLoginEsElQueCuenta() {
        ManagerLogin.insertarLogin(context, "1001", "clave", "2026-12-15", "08:00:00", "imei-1", "EMP");
        ManagerLogin.insertarLogin(context, "2002", "otra", hoy, "09:00:00", "imei-2", "OTRA");

        // Reads without a user come from the most recent login: 2002, OTRA, imei-2.
        assertEquals("2002", ManagerLogin.getUsuarioLogueado(context));
        assertEquals("OTRA", ManagerLogin.getEmpresa(context));
        assertEquals("imei-2", ManagerLogin.getImei(context));
        assertTrue(ManagerLogin.estaLogueadoHoy(context, hoy));
        // The per-user query still finds the older row of 1001.
        assertEquals("2026-12-15", ManagerLogin.fechaUltimoLogin(context, "1001", "clave"));
    }
}
