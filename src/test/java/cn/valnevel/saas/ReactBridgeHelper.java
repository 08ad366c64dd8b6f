package cn.valnevel.saas;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does React Native's part of the start on the running MainApplication: a ReactApplicationContext,
 * the native modules of the app's packages, each found by its name.
 */
public class ReactBridgeHelper {

    public final ReactApplicationContext reactContext = new ReactApplicationContext(MainApplication.getInstance());

    private final Map<String, NativeModule> modules = new HashMap<>();

    public ReactBridgeHelper() {
        for (ReactPackage reactPackage : MainApplication.getInstance().createAdditionalReactPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                modules.put(module.getName(), module);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T module(String name) {
        return (T) modules.get(name);
    }

    /** A Callback that records the arguments of each call. */
    public static class RecordingCallback implements Callback {

        public final List<Object[]> calls = new ArrayList<>();

        @Override
        public void invoke(Object... args) {
            calls.add(args);
        }
    }
}
