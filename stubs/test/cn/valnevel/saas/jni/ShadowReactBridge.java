// Stand-in for React Native's JNI half (see ShadowReadableNativeMap): its native library is not loaded.
package cn.valnevel.saas.jni;

import com.facebook.react.bridge.ReactBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ReactBridge.class)
public class ShadowReactBridge {

    @Implementation
    protected static void staticInit() {
    }
}
