/*
 * Keeps an orden string, the int values npaso, flujo, npason and pagina, and a numbered
 * description in the private "datos_flujos" preferences, so they survive restarts. Each getter and
 * setter first reloads the preferences through inicializarPreferenciasFlujo, which the static
 * fields depend on; setters write with a new editor and a synchronous commit. Unset int keys read
 * as -1, so callers can tell "never set" from a stored zero.
 */
package sas.sipremcol.co.conpes.utilidades;

import android.content.Context;
import android.content.SharedPreferences;

public class ManagerOrden {

    /**
     * Both fields are overwritten on every call and hold nothing callers can rely on between
     * calls.
     */
    private static SharedPreferences.Editor editor;
    private static SharedPreferences preferences;

    private static void inicializarPreferenciasFlujo(Context context) {
        preferences = context.getSharedPreferences("datos_flujos", Context.MODE_PRIVATE);
    }

    /**
     * Checks come before touching preferences, so null, or a blank value such as "  " that trims
     * to empty, throws IllegalAccessException and leaves the stored orden unchanged.
     */
    public static void setOrden(Context context, String orden) throws Exception {
        if (orden == null) {
            throw new IllegalAccessException("La orden no puede ser nula");
        }

        if (orden.trim().isEmpty()) {
            throw new IllegalAccessException("La orden no puede estar vacia");
        }

        inicializarPreferenciasFlujo(context);
        editor = preferences.edit();
        editor.putString("orden", orden);
        // commit is synchronous and its boolean result is ignored, so a failed write is not
        // reported.
        editor.commit();
    }

    public static String getOrden(Context context) {
        inicializarPreferenciasFlujo(context);
        return preferences.getString("orden", "");
    }

    public static void setNPaso(Context context, int npaso) {
        inicializarPreferenciasFlujo(context);
        editor = preferences.edit();
        editor.putInt("npaso", npaso);
        editor.commit();
    }

    public static int getNPaso(Context context) {
        inicializarPreferenciasFlujo(context);
        return preferences.getInt("npaso", -1);
    }

    public static void setFlujo(Context context, int flujo) {
        inicializarPreferenciasFlujo(context);
        editor = preferences.edit();
        editor.putInt("flujo", flujo);
        editor.commit();
    }

    public static int getFlujo(Context context) {
        inicializarPreferenciasFlujo(context);
        return preferences.getInt("flujo", -1);
    }

    public static void setNPason(Context context, int npason) {
        inicializarPreferenciasFlujo(context);
        editor = preferences.edit();
        editor.putInt("npason", npason);
        editor.commit();
    }

    public static int getNPason(Context context) {
        inicializarPreferenciasFlujo(context);
        return preferences.getInt("npason", -1);
    }

    public static void setPagina(Context context, int pagina) {
        inicializarPreferenciasFlujo(context);
        editor = preferences.edit();
        editor.putInt("pagina", pagina);
        editor.commit();
    }

    public static int getPagina(Context context) {
        inicializarPreferenciasFlujo(context);
        return preferences.getInt("pagina", -1);
    }

    /**
     * Writes description and number in one commit so they change together; their read defaults are
     * separate, "Dictado" and 0.
     */
    public static void setTipoCenso(int numero, String descripcion, Context context) {
        inicializarPreferenciasFlujo(context);
        editor = preferences.edit();
        editor.putString("dictadoverificado", descripcion);
        editor.putInt("num_dictadoverificado", numero);
        editor.commit();
    }

    public static String getDescripcionTipoCenso(Context context) {
        inicializarPreferenciasFlujo(context);
        return preferences.getString("dictadoverificado", "Dictado");
    }

    public static int getTipoCenso(Context context) {
        inicializarPreferenciasFlujo(context);
        return preferences.getInt("num_dictadoverificado", 0);

    }

}
