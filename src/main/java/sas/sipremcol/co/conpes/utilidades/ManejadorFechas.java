/*
 * Date helpers over yyyy-MM-dd strings: one tells whether one date is a later day than another,
 * the other spells a date out in Spanish words using the meses table.
 */
package sas.sipremcol.co.conpes.utilidades;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ManejadorFechas {
    /**
     * Index 0 is empty so a parsed month 1 to 12 indexes its name directly.
     */
    private static String[] meses = new String[]{"", "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio",
            "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};

    /**
     * Both strings parse to midnight, so only a later calendar day returns true; equal dates, an
     * earlier current date, or either string failing to parse return false.
     */
    public static boolean haPasadoUnDia(String ultimaFechaStr, String fechaActualStr) {
        Log.e("ultimaFecha", ultimaFechaStr);
        Log.e("fechaActual", fechaActualStr);

        DateFormat formatoDeFecha = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);
        Date fechaActualDate = null;
        Date ultimaFechaDate = null;
        try {
            ultimaFechaDate = formatoDeFecha.parse(ultimaFechaStr);
            fechaActualDate = formatoDeFecha.parse(fechaActualStr);
        } catch (ParseException e) {
            Log.e("haPasadoUnDia", "Parametros no parseables a Date");
            e.printStackTrace();
            return false;
        }

        Log.e("ultimaFechaDate", ultimaFechaDate.toString());
        Log.e("fechaActualDate", fechaActualDate.toString());

        Log.v("fechaActual", "Es mayor que fecha ultima fecha " + fechaActualDate.compareTo(ultimaFechaDate));

        return fechaActualDate.compareTo(ultimaFechaDate) > 0;
    }


    /**
     * Day and year text are copied unchanged, so a month field "03" yields "Marzo" beside them as
     * given; fewer than three parts or a month outside 1 to 12 throws.
     */
    public static String describirFecha(String date) {
        String[] arrayFechas = date.split("-");

        int mes = Integer.parseInt(arrayFechas[1]);
        return arrayFechas[2] + " días del mes de " + meses[mes] + " del año " + arrayFechas[0];
    }
}
