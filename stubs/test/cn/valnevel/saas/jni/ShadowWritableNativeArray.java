// Stand-in for React Native's JNI half (see ShadowReadableNativeMap): an array made without the native library.
package cn.valnevel.saas.jni;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.WritableNativeArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WritableNativeArray.class)
public class ShadowWritableNativeArray {

    @Implementation
    protected static HybridData initHybrid() {
        return null;
    }
}
