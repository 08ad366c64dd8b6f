// Stand-in for React Native's JNI half: the maps' entries live in C++ behind JNI, and no Android .so
// loads on a desktop JVM. They are kept here in Java and handed back through the real ReadableNativeMap code.
package cn.valnevel.saas.jni;

import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.Map;

@Implements(ReadableNativeMap.class)
public class ShadowReadableNativeMap {

    final Map<String, Object> values = new LinkedHashMap<>();
    final Map<String, ReadableType> types = new LinkedHashMap<>();

    @Implementation
    protected String[] importKeys() {
        return values.keySet().toArray(new String[0]);
    }

    @Implementation
    protected Object[] importValues() {
        return values.values().toArray();
    }

    @Implementation
    protected Object[] importTypes() {
        return types.values().toArray();
    }
}
