/*
 * Drives BKLFileHelper as the React bridge would and checks its effects through recorded callback
 * arguments, files in the app's external data directory, the Android log, started activities and
 * git. Reader callbacks come as (error, text) with null for no error, while getDataFromAssets puts
 * the text first and makes no call at all for a missing asset.
 */
package cn.valnevel.saas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;

import cn.valnevel.saas.ReactBridgeHelper;
import cn.valnevel.saas.ReactBridgeHelper.RecordingCallback;

import com.facebook.react.bridge.JavaOnlyMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BKLFileHelperTest {

    private final ReactBridgeHelper bridge = new ReactBridgeHelper();
    private final BKLFileHelper helper = bridge.module("BKLFileHelper");
    private final RecordingCallback callback = new RecordingCallback();
    /**
     * The app's folder on external storage, where the helper keeps its copy of appext.json and its
     * log.
     */
    private final File dataDir = new File(Environment.getExternalStorageDirectory(), "Android/data/cn.valnevel.saas");

    private static String asset(String name) throws Exception {
        // Reads the asset straight from the source tree, relative to the working directory, so the
        // tests must run from the module's root.
        return FileUtils.readFileToString(new File("src/main/assets", name), "UTF-8");
    }

    @Test
    public void appextJsonIsCopiedOnFirstRunThenSyncedTextIsRead() throws Exception {
        helper.readApptextJsonWithCallback(callback);
        // The first read copies the bundled appext.json into the data directory and answers with
        // the same text.
        assertEquals(asset("appext.json"), FileUtils.readFileToString(new File(dataDir, "appext.json"), "UTF-8"));
        assertEquals(null, callback.calls.get(0)[0]);
        assertEquals(asset("appext.json"), callback.calls.get(0)[1]);

        helper.syncAppextJson("{\"version\":\"2.0\"}");
        // After syncAppextJson the next read answers with the synced text, so reads follow what
        // was synced rather than the bundled asset.
        helper.readApptextJsonWithCallback(callback);
        assertEquals("{\"version\":\"2.0\"}", callback.calls.get(1)[1]);
    }

    @Test
    public void longAssetTextKeepsCharactersSplitBetweenChunks() throws Exception {
        // 600 repeats of a character that takes three bytes in UTF-8, so a reader that decoded
        // fixed-size byte chunks one by one would cut some of them at a chunk edge.
        String json = "{\"text\":\"" + new String(new char[600]).replace('\0', '\u4e2d') + "\"}";
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "assets.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/appext.json"));
            zip.write(json.getBytes("UTF-8"));
        }
        // Adds the zip as a further asset source through a hidden AssetManager method; the test
        // expects the helper to read this zip's appext.json.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(bridge.reactContext.getAssets(), apk.getPath());
        AppUtils.setCurrentVersionFirst(false);
        helper.readApptextJsonWithCallback(callback);
        assertEquals(json, callback.calls.get(0)[1]);
    }

    @Test
    public void baseInfoAndAssetsAreReadFromAssets() throws Exception {
        helper.readBaseInfoJsonWithCallback(callback);
        helper.getDataFromAssets("appext.json", callback);
        // No asset has this name: the helper makes no callback, so the count stays at 2.
        helper.getDataFromAssets("missing.json", callback);
        assertEquals(2, callback.calls.size());
        assertEquals(null, callback.calls.get(0)[0]);
        assertEquals(asset("config.json"), callback.calls.get(0)[1]);
        assertEquals(asset("appext.json"), callback.calls.get(1)[0]);
    }

    @Test
    public void crashReporterGetsPhoneAndPageInfo() {
        helper.setFabricExtraInfo(JavaOnlyMap.of("page", "home"));
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            logged.add(item.msg);
        }
        // The Crashlytics stub logs each value as key=value under this tag, so these are the two
        // values the helper reported, the page map as JSON.
        assertTrue(logged.contains("PhoneInfo=" + AppUtils.getDeviceInfo(bridge.reactContext)));
        assertTrue(logged.contains("PageInfo={\"page\":\"home\"}"));
    }

    @Test
    public void appSettingOpensDetailsOfThisApp() {
        helper.openAppSetting();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals(Uri.parse("package:cn.valnevel.saas"), intent.getData());
    }

    @Test
    public void sourceCodeHashIsTheBuiltCommit() throws Exception {
        Process git = new ProcessBuilder("git", "rev-parse", "--short", "HEAD").start();
        helper.getSourceCodeHash(callback);
        // Needs git and a checkout whose HEAD is the commit the build was made from; trim drops
        // git's trailing newline.
        assertEquals(IOUtils.toString(git.getInputStream(), "UTF-8").trim(), callback.calls.get(0)[0]);
    }

    @Test
    public void writeLogAppendsTimeAndText() throws Exception {
        helper.writeLog("first");
        helper.writeLog("second");
        List<String> lines = FileUtils.readLines(new File(dataDir, "log.txt"), "UTF-8");
        // Each writeLog call appends two lines: one holding a digit, taken as the time, then the
        // text.
        assertEquals(4, lines.size());
        assertTrue(lines.get(0).matches(".*\\d.*"));
        assertEquals("first", lines.get(1));
        assertTrue(lines.get(2).matches(".*\\d.*"));
        assertEquals("second", lines.get(3));
    }
}
