// Stand-in for the Fabric Crashlytics SDK, which no registry serves: the app only reports
// handled exceptions, so this one writes them to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Excepcion reportada", throwable);
    }
}
