// Stand-in for the crash-reporting service's SDK, which is not served: writes each key and value
// to the Android log, as a crash report would carry them.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void setString(String key, String value) {
        Log.i("Crashlytics", key + "=" + value);
    }
}
