package sas.sipremcol.co.conpes.utilidades;

import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FechaUtils {

    private static final String TAG = FechaUtils.class.getSimpleName();

    /**
     * Fecha en que se tomo la imagen (yyyy-MM-dd HH:mm:ss): la DateTimeOriginal del EXIF y, si la
     * imagen no la tiene, la ultima modificacion del archivo.
     */
    public static String extraerFechaTomadaImagen(String rutaImagen) {
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            String fechaExif = new ExifInterface(rutaImagen).getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
            if (fechaExif != null) {
                // El EXIF guarda la fecha como yyyy:MM:dd HH:mm:ss
                Date fecha = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault()).parse(fechaExif);
                return formato.format(fecha);
            }
        } catch (IOException | ParseException e) {
            Log.v(TAG, "Sin fecha EXIF en " + rutaImagen + ": " + e.getMessage());
        }
        return formato.format(new Date(new File(rutaImagen).lastModified()));
    }
}
