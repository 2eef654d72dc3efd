/*
 * Stores one token string in the private "token_firebase" preferences and reads it back, returning
 * "" when none has been saved; setToken overwrites any earlier value with a synchronous commit.
 */
package sas.sipremcol.co.conpes.utilidades;

import android.content.Context;
import android.content.SharedPreferences;

public class ManagerToken {

    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    private static void inicializarPreferencias(Context context) {
        preferences = context.getSharedPreferences("token_firebase", Context.MODE_PRIVATE);
    }

    public static void setToken(Context context, String token) {
        inicializarPreferencias(context);
        editor = preferences.edit();
        editor.putString("token", token);
        editor.commit();
    }

    public static String getToken(Context context) {
        inicializarPreferencias(context);
        return preferences.getString("token", "");
    }

}
