/*
 * Checks four AppUtils helpers against Robolectric's simulated device: the auto-rotate setting,
 * the device-info text, an in-place byte cipher over a sub-range, and dp-to-pixel scaling.
 */
package cn.valnevel.saas.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void autoRotateFollowsTheSetting() {
        // Before the setting is written the helper reports off, and after writing 1 it must report
        // on, so it has to read the live setting on each call.
        assertFalse(AppUtils.isAutoRotateEnabled(context));
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        assertTrue(AppUtils.isAutoRotateEnabled(context));
    }

    @Test
    public void deviceInfoNamesBrandAndModel() {
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setModel("Rocket 7");
        String info = AppUtils.getDeviceInfo(context);
        // The trailing newline in each check means each field must end its own line.
        assertTrue(info.contains("设备品牌:Acme\n"));
        assertTrue(info.contains("手机的型号 设备名称:Rocket 7\n"));
    }

    @Test
    public void encryptChangesOnlyTheRangeAndDecryptRestoresIt() {
        byte[] plain = {1, 2, 3, 4, 5};
        byte[] buffer = plain.clone();
        // Offset 1 and length 3 cover indices 1 to 3, so the first and last bytes must keep their
        // values 1 and 5.
        AppUtils.encryptBytes(buffer, 1, 3);
        assertEquals(plain[0], buffer[0]);
        assertEquals(plain[4], buffer[4]);
        for (int i = 1; i < 4; i++) {
            assertNotEquals(plain[i], buffer[i]);
        }
        AppUtils.decryptBytes(buffer, 1, 3);
        assertArrayEquals(plain, buffer);
    }

    @Test
    public void dpToPxFollowsTheDensity() {
        // The default mdpi density is 1, so 10 dp is 10 px; under xhdpi the density is 2 and the
        // same call gives 20, though dpToPx is passed no context.
        assertEquals(10f, AppUtils.dpToPx(10), 0f);
        RuntimeEnvironment.setQualifiers("xhdpi");
        assertEquals(20f, AppUtils.dpToPx(10), 0f);
    }
}
