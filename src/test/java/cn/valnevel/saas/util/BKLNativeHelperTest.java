/*
 * Exercises BKLNativeHelper's update download, app-market link and option dialog against
 * Robolectric shadows. Downloads are checked through the shadow DownloadManager's recorded
 * requests and a simulated completion broadcast, the dialog through its views, and answers through
 * recording callbacks, with the promise's resolve and reject calls kept apart.
 */
package cn.valnevel.saas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import cn.valnevel.saas.ReactBridgeHelper;
import cn.valnevel.saas.ReactBridgeHelper.RecordingCallback;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BKLNativeHelperTest {

    private static final String URL = "https://example.com/update.apk";
    private static final String ITEMS = "[{\"id\":1,\"value\":\"A\"},{\"id\":2,\"value\":\"B\"}]";

    private final ReactBridgeHelper bridge = new ReactBridgeHelper();
    private final BKLNativeHelper helper = bridge.module("BKLNativeHelper");
    private final RecordingCallback callback = new RecordingCallback();
    private final RecordingCallback rejected = new RecordingCallback();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records every enqueued request, so tests can read back what the helper asked for.
     */
    private final ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    private final File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");

    private ShadowDownloadManager.ShadowRequest startDownload() {
        helper.downloadAndInstallApk(JavaOnlyMap.of("url", URL, "title", "Update", "path", apk.getPath()), callback);
        // Finds the request by the id the helper keeps in AppUtils, so the helper must store it
        // there when it enqueues.
        return shadowOf(downloads.getRequest(AppUtils.getDownloadApkId()));
    }

    private void complete(ShadowDownloadManager.ShadowRequest request) {
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
        // Runs the main looper so the helper's completion handling has finished before the test
        // looks at its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadedApkOpensThePackageInstaller() throws Exception {
        ShadowDownloadManager.ShadowRequest request = startDownload();
        assertEquals(Uri.parse(URL), request.getUri());
        assertEquals("Update", request.getTitle());
        // The download is told to save to the caller's path, given as a file URI.
        assertEquals(Uri.parse("file://" + apk.getPath()), request.getDestination());

        // Puts a file at the path so the finished download has output to install.
        FileUtils.writeStringToFile(apk, "apk", "UTF-8");
        complete(request);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI under this app's provider authority instead of the file
        // path, and the read grant lets it open that URI.
        assertEquals("content://cn.valnevel.saas.provider/external/update.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The callback's first argument is a DownloadManager status code.
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, callback.calls.get(0)[0]);
    }

    @Test
    public void downloadDoneWithoutItsFileFails() {
        complete(startDownload());
        // Success is reported but no file is at the path: no installer opens and the callback gets
        // STATUS_FAILED.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(DownloadManager.STATUS_FAILED, callback.calls.get(0)[0]);
    }

    @Test
    public void downloadStillRunningAnswersAtOnce() {
        startDownload().setStatus(DownloadManager.STATUS_RUNNING);
        // While the earlier download still runs, a second call answers STATUS_SUCCESSFUL at once
        // and enqueues nothing, leaving one request.
        helper.downloadAndInstallApk(JavaOnlyMap.of("url", URL), callback);
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, callback.calls.get(0)[0]);
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void downloadWithoutUrlFails() {
        helper.downloadAndInstallApk(new JavaOnlyMap(), callback);
        assertEquals(DownloadManager.STATUS_FAILED, callback.calls.get(0)[0]);
    }

    @Test
    public void marketDetailOpensOrToastSaysThereIsNoMarket() {
        helper.openMarketDetail();
        assertEquals(Uri.parse("market://details?id=cn.valnevel.saas"), shadowOf(app).getNextStartedActivity().getData());

        // Makes Robolectric fail startActivity when nothing can handle the intent, so the second
        // call takes the no-market branch and shows the toast.
        shadowOf(app).checkActivities(true);
        helper.openMarketDetail();
        assertEquals("很遗憾，没有找到应用市场~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogListsItemsAndPickingOneResolvesIt() {
        // Gives the context a current activity, which the dialog needs in order to be shown.
        bridge.reactContext.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        helper.openDialog(JavaOnlyMap.of("title", "Pick", "items", ITEMS), new PromiseImpl(callback, rejected));
        // The dialog appears only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Pick", dialog.getTitleView().getText().toString());
        // The list shows each item's value, in the order of the JSON array.
        assertEquals("[A, B]", dialog.getItems().toString());
        dialog.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        // Picking position 1 resolves the promise with the whole chosen item as a JSON string, id
        // included.
        OptionItem picked = JSON.parseObject((String) callback.calls.get(0)[0], OptionItem.class);
        assertEquals(2, picked.getId());
        assertEquals("B", picked.getValue());
    }

    @Test
    public void dialogRejectsWithoutActivityOrItems() {
        // No activity has resumed yet, so this first call is rejected with E_NO_ACTIVITY.
        helper.openDialog(JavaOnlyMap.of("title", "Pick", "items", ITEMS), new PromiseImpl(callback, rejected));
        bridge.reactContext.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        // With an activity present, an empty items string is rejected with code "Empty Items";
        // neither call resolves.
        helper.openDialog(JavaOnlyMap.of("title", "Pick", "items", ""), new PromiseImpl(callback, rejected));
        assertEquals("E_NO_ACTIVITY", ((ReadableMap) rejected.calls.get(0)[0]).getString("code"));
        assertEquals("Empty Items", ((ReadableMap) rejected.calls.get(1)[0]).getString("code"));
        assertTrue(callback.calls.isEmpty());
    }
}
