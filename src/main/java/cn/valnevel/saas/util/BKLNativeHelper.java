/*
 * Exposes native helpers to React Native JavaScript under the name BKLNativeHelper: downloading
 * and installing an APK, opening the app's store page, and showing a pick-one list dialog.
 * downloadAndInstallApk first asks AppUtils about the previously saved download. Otherwise it
 * enqueues a new DownloadManager request, saves its id and hands the result to a
 * DownloadCompleteReceiver, which installs the file and answers the same callback. openDialog
 * answers through a Promise with the chosen OptionItem as JSON.
 */
package cn.valnevel.saas.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 供js端调用原生方法帮助类
 */
public class BKLNativeHelper extends ReactContextBaseJavaModule {


    /**
     * Rejection code used when openDialog runs with no foreground Activity.
     */
    private static final String ERROR_NO_ACTIVITY = "E_NO_ACTIVITY";

    private static final String NAME = "BKLNativeHelper";

    public BKLNativeHelper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void downloadAndInstallApk(ReadableMap options, final Callback callback) {
        // STATUS_SUCCESSFUL is reported here when the saved download is still in progress or has
        // just been handed to the installer, so no second download starts.
        if (AppUtils.isDownloadSuccessful(getReactApplicationContext())) {
            callback.invoke(DownloadManager.STATUS_SUCCESSFUL);
        } else if (options.hasKey("url")) {
            Uri uri = Uri.parse(options.getString("url"));
            DownloadManager.Request req = new DownloadManager.Request(uri);
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            if (options.hasKey("title")) {
                req.setTitle(options.getString("title"));
            }
            if (options.hasKey("path")) {
                req.setDestinationUri(Uri.parse("file://" + options.getString("path")));

            }
            Context appCtx = getReactApplicationContext();
            DownloadManager dm = (DownloadManager) appCtx.getSystemService(Context.DOWNLOAD_SERVICE);
            long downloadManagerId = dm.enqueue(req);
            // The receiver filters on this id, so completions of other downloads are ignored. The
            // id is then saved so a later call can find this download through AppUtils.
            appCtx.registerReceiver(new DownloadCompleteReceiver(
                    downloadManagerId, callback, getReactApplicationContext()), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            AppUtils.setDownloadApkId(downloadManagerId);
        } else {
            callback.invoke(DownloadManager.STATUS_FAILED);
        }
    }

    /**
     * 跳转到应用市场详情页面
     */
    @ReactMethod
    public void openMarketDetail() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // required when starting from Application
        intent.setData(Uri.parse(String.format(Locale.CHINA, "market://details?id=%s", getReactApplicationContext().getPackageName())));
        try {
            // Without a store app that handles market: URIs, startActivity throws and a short
            // toast is shown instead.
            getReactApplicationContext().startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getReactApplicationContext(), "很遗憾，没有找到应用市场~", Toast.LENGTH_SHORT).show();
        }
    }

    @ReactMethod
    public static void genAppRequestSign(ReadableMap options, Callback callback) {

    }

    /**
     * android下显示选择弹出框
     */
    @ReactMethod
    public void openDialog(ReadableMap options, final Promise promise) {
        Activity activity = getCurrentActivity();

        if (activity == null) {
            promise.reject(ERROR_NO_ACTIVITY, "Tried to open a Dialog  while not attached to an Activity");
            return;
        }

        // items is a JSON array string of objects with id and value, e.g. [{"id":1,"value":"A"}];
        // only the value strings are shown in the list.
        String optionsJsonStr = options.getString("items");

        if (TextUtils.isEmpty(optionsJsonStr)) {
            promise.reject("Empty Items", "Empty Items");
            return;
        }

        String title = options.getString("title");

        final List<OptionItem> itemList = JSON.parseArray(optionsJsonStr, OptionItem.class);

        List<String> items = new ArrayList<>();
        for (OptionItem item : itemList) {
            items.add(item.getValue());
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);

        builder.title(TextUtils.isEmpty(title) ? "" : title)
                .items(items)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // position indexes itemList, which keeps the same order as the shown
                        // strings, so choosing A resolves with {"id":1,"value":"A"}.
                        promise.resolve(JSON.toJSONString(itemList.get(position)));
                    }
                })
                .show();
    }
}
