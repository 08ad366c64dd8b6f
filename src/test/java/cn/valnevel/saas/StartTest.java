/*
 * Checks under Robolectric that the test process runs the app's own MainApplication and that
 * building the React side through ReactBridgeHelper registers each of the three native modules.
 */
package cn.valnevel.saas;

import static org.junit.Assert.assertTrue;

import cn.valnevel.saas.util.BKLFileHelper;
import cn.valnevel.saas.util.BKLNativeHelper;
import cn.valnevel.saas.util.ImageColorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsAndBridgeFindsTheModules() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        ReactBridgeHelper bridge = new ReactBridgeHelper();
        // Lookups go by each module's getName(), so renaming a module fails this test even while
        // it is still registered.
        assertTrue(bridge.module("BKLFileHelper") instanceof BKLFileHelper);
        assertTrue(bridge.module("BKLNativeHelper") instanceof BKLNativeHelper);
        assertTrue(bridge.module("ImageColorManager") instanceof ImageColorManager);
    }
}
