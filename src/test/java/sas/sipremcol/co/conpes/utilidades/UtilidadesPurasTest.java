/*
 * Calls static helpers of Constantes, ManejadorFechas and MatematicasUtils with fixed inputs and
 * compares the results with expected outputs. The folder test builds its expected paths from the
 * external storage root that Robolectric provides, so the folders it creates stay in the test
 * environment.
 */
package sas.sipremcol.co.conpes.utilidades;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilidadesPurasTest {

    @Test
    public void constantesDescribePasosYActas() {
        assertEquals("Toma de Lectura", Constantes.getDescripcionPaso("TL"));
        assertEquals("Levantamiento de Irregularidad", Constantes.getDescripcionPaso("RI"));
        // An unknown step code comes back unchanged, while an unknown acta type gives an empty
        // string.
        assertEquals("XYZ", Constantes.getDescripcionPaso("XYZ"));
        assertTrue(Constantes.getTipoActa("SCR").contains("ACTA DE SUSPENCIÓN"));
        assertTrue(Constantes.getTipoActa("PQR").contains("MEDIDA DIRECTA"));
        assertEquals("", Constantes.getTipoActa("OTRA"));
    }

    @Test
    public void constantesCreaCarpetasYRutasDeImagenes() {
        String raiz = Environment.getExternalStorageDirectory().toString();
        Constantes.crearRutaCarpetaImg();
        Constantes.crearRutaCarpetaImgPedirOrdenes();

        // Each folder gets a .nomedia file. An image path is the folder plus the given name and
        // ".png", so "123" maps to /.SipremImagenes/123.png.
        assertTrue(new File(raiz + "/.SipremImagenes/.nomedia").exists());
        assertTrue(new File(raiz + "/.SipremImagenes/Generar/.nomedia").exists());
        assertEquals(new File(raiz + "/.SipremImagenes/123.png"), Constantes.getRutaDestinoImg("123"));
        assertEquals(new File(raiz + "/.SipremImagenes/Generar/9.png"), Constantes.getRutaDestinoImgPedirOrden("9"));
        assertEquals(raiz + "/.SipremImagenes/Generar/", Constantes.getRutaCarpetaImgPedirOrden());
    }

    @Test
    public void claveAleatoriaLlevaLetrasEnLasPosicionesPares() {
        // Fifty random keys are checked. Each must be 1 to 9 characters long, with letters A to J
        // at even indexes (0, 2, 4…) and digits at odd ones.
        for (int n = 0; n < 50; n++) {
            String clave = Constantes.generarClaveAleatoria();
            assertTrue(clave.length() >= 1 && clave.length() <= 9);
            for (int i = 0; i < clave.length(); i++) {
                char c = clave.charAt(i);
                if (i % 2 == 0) assertTrue(clave, c >= 'A' && c <= 'J');
                else assertTrue(clave, Character.isDigit(c));
            }
        }
    }

    @Test
    public void manejadorFechasComparaYDescribe() {
        // Only a second date later than the first counts as a day passed. A date in another
        // format, such as 17/12/2026, gives false and does not throw.
        assertTrue(ManejadorFechas.haPasadoUnDia("2026-12-16", "2026-12-17"));
        assertFalse(ManejadorFechas.haPasadoUnDia("2026-12-17", "2026-12-17"));
        assertFalse(ManejadorFechas.haPasadoUnDia("2026-12-18", "2026-12-17"));
        assertFalse(ManejadorFechas.haPasadoUnDia("17/12/2026", "2026-12-17"));
        // The day keeps its leading zero ("05"), and the month is written as its Spanish name.
        assertEquals("05 días del mes de Marzo del año 2026", ManejadorFechas.describirFecha("2026-03-05"));
    }

    @Test
    public void redondeaDecimales() {
        assertEquals(3.14, MatematicasUtils.redondearDecimales(3.14159, 2), 0);
        // 2.45 rounded to one decimal is expected as 2.5, so a trailing 5 rounds up. -1.04 gives
        // -1.0.
        assertEquals(2.5, MatematicasUtils.redondearDecimales(2.45, 1), 0);
        assertEquals(-1.0, MatematicasUtils.redondearDecimales(-1.04, 1), 0);
    }
}
