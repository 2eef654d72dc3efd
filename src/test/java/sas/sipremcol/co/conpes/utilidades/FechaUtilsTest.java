/*
 * Checks that extraerFechaTomadaImagen reads the original-capture EXIF tag of a photo and returns
 * it with dashes instead of colons in the date part.
 */
package sas.sipremcol.co.conpes.utilidades;

import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FechaUtilsTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @Test
    public void tomaLaFechaDelExifDeLaFoto() throws Exception {
        // JPEG vacio (SOI + EOI) al que se le escribe la fecha de la toma
        File foto = carpeta.newFile("sello.jpg");
        Files.write(foto.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        ExifInterface exif = new ExifInterface(foto.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, "2024:03:05 10:20:30");
        // Writes the tag into the file, so the utility's own fresh read of the path finds it.
        exif.saveAttributes();

        assertEquals("2024-03-05 10:20:30", FechaUtils.extraerFechaTomadaImagen(foto.getAbsolutePath()));
    }
}
