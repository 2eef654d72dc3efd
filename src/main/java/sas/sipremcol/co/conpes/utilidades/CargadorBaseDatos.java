/*
 * Keeps a one-time loaded flag in the private preferences file cargado_db under the key cargada;
 * its value moves from absent to no to si.
 */
package sas.sipremcol.co.conpes.utilidades;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class CargadorBaseDatos {

    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;



    public static void cargarBaseDeDatos(Context context){

        // The log call runs estaCargada as well, so on a fresh install it writes no first. The if
        // then reads no, gets false and stores si.
        Log.v( "BaseDatos Cargada", estaCargada(context  ) + "" );
        if (!estaCargada( context )){
            editarPreferences( context,  "si");
        }
    }


    public static boolean estaCargada( Context context ) {
        inicializarPreferencias( context );
        String cargado = preferences.getString( "cargada", "primera_vez" );
        // A missing key counts as the first run: it is recorded as no and reported as not loaded.
        // Any stored value other than si also means not loaded.
        if (  cargado.equals( "primera_vez"  )  ){
            editor = preferences.edit();
            editor.putString("cargada", "no");
            editor.commit();
            return false;
        }
        else
            return  cargado.equals( "si"  );
    }

    private static void editarPreferences(Context context, String valor){
        inicializarPreferencias( context );
        editor = preferences.edit();
        editor.putString( "cargada", valor );
        editor.commit();
    }

    private static void inicializarPreferencias(Context context) {
        preferences = context.getSharedPreferences( "cargado_db", Context.MODE_PRIVATE);
    }
}
