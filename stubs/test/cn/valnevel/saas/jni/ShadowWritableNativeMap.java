// Stand-in for React Native's JNI half (see ShadowReadableNativeMap): puts keep the entry and its type in Java.
package cn.valnevel.saas.jni;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WritableNativeMap.class)
public class ShadowWritableNativeMap extends ShadowReadableNativeMap {

    @Implementation
    protected static HybridData initHybrid() {
        // Returns null, so no native object backs the map; in React Native this is a native method
        // that creates the map's C++ side.
        return null;
    }

    @Implementation
    protected void putBoolean(String key, boolean value) {
        put(key, value, ReadableType.Boolean);
    }

    @Implementation
    protected void putDouble(String key, double value) {
        put(key, value, ReadableType.Number);
    }

    @Implementation
    protected void putInt(String key, int value) {
        put(key, (double) value, ReadableType.Number);
    }

    @Implementation
    protected void putString(String key, String value) {
        put(key, value, ReadableType.String);
    }

    @Implementation
    protected void putNull(String key) {
        put(key, null, ReadableType.Null);
    }

    @Implementation
    protected void putNativeMap(String key, WritableNativeMap value) {
        put(key, value, ReadableType.Map);
    }

    @Implementation
    protected void putNativeArray(String key, WritableNativeArray value) {
        put(key, value, ReadableType.Array);
    }

    private void put(String key, Object value, ReadableType type) {
        values.put(key, value);
        types.put(key, type);
    }
}
