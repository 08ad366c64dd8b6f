/*
 * The app's Application class: it adds this app's React package to those of NavigationApplication
 * and gives app-wide access to the default shared preferences and to one main-thread Handler.
 */
package cn.valnevel.saas;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.facebook.react.ReactPackage;
import com.reactnativenavigation.NavigationApplication;

import java.util.Collections;
import java.util.List;

public class MainApplication extends NavigationApplication {

    /**
     * Bound to the main looper, so work posted through it runs on the UI thread whatever thread
     * posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static MainApplication getInstance() {
        return (MainApplication) instance;
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public List<ReactPackage> createAdditionalReactPackages() {
        return Collections.<ReactPackage>singletonList(new BKLReactPackage());
    }
}
