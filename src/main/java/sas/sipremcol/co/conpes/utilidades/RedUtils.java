/*
 * Reports whether the active network is Wi-Fi or mobile data and is connected. Both public checks
 * call one helper that compares the active network's type with the requested one.
 */
package sas.sipremcol.co.conpes.utilidades;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Consultas del estado de la red (requiere ACCESS_NETWORK_STATE).
 */
public class RedUtils {

    public static boolean estaConectadoWifi(Context context) {
        return estaConectado(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean estaConectadoDatosMobiles(Context context) {
        return estaConectado(context, ConnectivityManager.TYPE_MOBILE);
    }

    private static boolean estaConectado(Context context, int tipo) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Returns false when no network is active, when the active one is of another type, or when
        // it is not yet connected.
        return info != null && info.getType() == tipo && info.isConnected();
    }
}
