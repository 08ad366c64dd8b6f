// Stand-in for react-native-navigation 1.x's Application, whose Android library can't be built here:
// only what this app uses of it.
package com.reactnativenavigation;

import android.app.Application;

import com.facebook.react.ReactPackage;

import java.util.List;

public abstract class NavigationApplication extends Application {

    public static NavigationApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public abstract List<ReactPackage> createAdditionalReactPackages();
}
