/*
 * Supplies React Native with three native modules, all built on the same context, and no view
 * managers; MainApplication registers this package, and the tests' ReactBridgeHelper walks it to
 * find each module by its name.
 */
package cn.valnevel.saas;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import cn.valnevel.saas.util.BKLFileHelper;
import cn.valnevel.saas.util.BKLNativeHelper;
import cn.valnevel.saas.util.ImageColorManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 注册供js端调用的原生模块
 */
public class BKLReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds new module instances bound to the given context.
        return Arrays.<NativeModule>asList(new BKLFileHelper(reactContext), new BKLNativeHelper(reactContext),
                new ImageColorManager(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
