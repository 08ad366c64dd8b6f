/*
 * Checks that ImageColorManager answers with a colour map for an image path, keeps that answer in
 * the app's preferences, and falls back to a fixed colour when the path holds no image.
 */
package cn.valnevel.saas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.valnevel.saas.MainApplication;
import cn.valnevel.saas.ReactBridgeHelper;
import cn.valnevel.saas.ReactBridgeHelper.RecordingCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageColorManagerTest {

    private final ImageColorManager manager = new ReactBridgeHelper().module("ImageColorManager");
    private final RecordingCallback callback = new RecordingCallback();

    private ReadableMap colorOf(String path) throws Exception {
        int calls = callback.calls.size();
        manager.getImageColorsWithPath(path, callback);
        // The answer arrives asynchronously through the main looper, so this idles it and sleeps
        // 20 ms at a time, giving up after 200 rounds, about 4 s, after which get throws because
        // no call came.
        for (int i = 0; i < 200 && callback.calls.size() == calls; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return (ReadableMap) callback.calls.get(calls)[0];
    }

    private static void assertRgba(ReadableMap color, int r, int g, int b) {
        assertEquals(r, color.getInt("r"));
        assertEquals(g, color.getInt("g"));
        assertEquals(b, color.getInt("b"));
        // Alpha comes back as 1 for these opaque images.
        assertEquals(1, color.getInt("a"));
    }

    @Test
    public void mainColourIsCalledBackAndCached() throws Exception {
        File png = File.createTempFile("image", ".png");
        BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                // 30 of 40 columns get one colour and 10 the other, so 0xC82840 covers 75% of the
                // pixels and is expected as the secondary swatch.
                image.setRGB(x, y, x < 30 ? 0xC82840 : 0x2878C8);
            }
        }
        ImageIO.write(image, "png", png);

        assertRgba(colorOf(png.getPath()).getMap("secondary"), 0xC8, 0x28, 0x40);
        String cached = MainApplication.getInstance().getPreferences()
                .getString("PREF_SWATCH_COLOR_" + KeyEncoder.encode(png.getPath()), "");
        JSONObject secondary = JSON.parseObject(cached).getJSONObject("secondary");
        assertEquals(0xC8, secondary.getIntValue("r"));

        // With the file gone, the same answer can only come from the cache.
        assertTrue(png.delete());
        assertRgba(colorOf(png.getPath()).getMap("secondary"), 0xC8, 0x28, 0x40);
    }

    @Test
    public void pathThatIsNoImageGetsTheFallbackColour() throws Exception {
        assertRgba(colorOf(new File("no-such-image.png").getAbsolutePath()).getMap("secondary"), 0x8f, 0xd1, 0xe5);
    }
}
