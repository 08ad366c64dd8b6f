/*
 * Exposes file helpers to React Native JavaScript: an appext.json kept in the app's folder under
 * external Android/data, bundled asset reads, a plain-text log, crash-report keys and a shortcut
 * to the app's settings page. readApptextJsonWithCallback first lets
 * currentVersionFirstAppExtHandler replace the stored appext.json with the bundled asset on the
 * first run of each versionName. It then prefers the stored file and falls back to the asset.
 * syncAppextJson overwrites the stored file with whatever JavaScript sends. Callbacks that can
 * fail are invoked as (error, result).
 */
package cn.valnevel.saas.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alibaba.fastjson.JSON;
import com.crashlytics.android.Crashlytics;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.reactnativenavigation.NavigationApplication;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class BKLFileHelper extends ReactContextBaseJavaModule {

    private static final String APP_TEXT_NAME = "appext.json";

    private static final String CONFIG_NAME = "config.json";

    public BKLFileHelper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module by the class's simple name, so renaming the class changes
        // the module name.
        return BKLFileHelper.class.getSimpleName();
    }


    @ReactMethod
    public void readApptextJsonWithCallback(Callback callback) {
        BufferedInputStream bis = null;
        try {
            // Runs first so that, after an install or update, the stored file already holds the
            // bundled copy before it is read below.
            currentVersionFirstAppExtHandler();

            File appExtfile = getAppExtJsonFile();
            if (appExtfile.exists()) {
                String appext = FileUtils.readFileToString(appExtfile);
                // An empty stored file is treated as missing, and the bundled asset is returned
                // instead.
                if (!TextUtils.isEmpty(appext)) {
                    callback.invoke(null, appext);
                    return;
                }
            }

            if (getReactApplicationContext() != null) {
                InputStream is = getReactApplicationContext().getAssets().open(APP_TEXT_NAME);
                bis = new BufferedInputStream(is);
                // The asset is decoded as UTF-8 in 1024-char chunks and passed as (null, text);
                // any failure in the method passes (message, null).
                InputStreamReader reader = new InputStreamReader(bis, "UTF-8");
                char[] buffer = new char[1024];

                int len = 0;
                StringBuilder sb = new StringBuilder();
                while ((len = reader.read(buffer)) != -1) {
                    sb.append(buffer, 0, len);
                }
                callback.invoke(null, sb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke(e.getMessage(), null);
        } finally {
            IOUtils.closeQuietly(bis);
        }
    }

    @ReactMethod
    public void syncAppextJson(String appextJson) {
        // Deletes the file, then rewrites it with the given text; writeStringToFile creates
        // missing parent folders. Write errors are only printed, and nothing is reported to
        // JavaScript.
        File file = getAppExtJsonFile();
        try {
            if (file.exists()) {
                FileUtils.forceDelete(file);
            }
            FileUtils.writeStringToFile(file, appextJson);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void readBaseInfoJsonWithCallback(Callback callback) {
        if (getReactApplicationContext() != null) {
            InputStream is = null;
            try {
                is = getReactApplicationContext().getAssets().open(CONFIG_NAME);
                // The whole config.json asset comes back as one string, or the error message comes
                // back as the first argument if opening or reading fails.
                callback.invoke(null, IOUtils.toString(is));
            } catch (Exception e) {
                e.printStackTrace();
                callback.invoke(e.getMessage(), null);
            } finally {
                IOUtils.closeQuietly(is);
            }
        }
    }

    @ReactMethod
    public void setFabricExtraInfo(ReadableMap sConfigInfo) {
        // Each call overwrites the PhoneInfo and PageInfo keys; PageInfo holds the map from
        // JavaScript serialized as JSON.
        Crashlytics.setString("PhoneInfo", AppUtils.getDeviceInfo(getReactApplicationContext()));
        Crashlytics.setString("PageInfo", JSON.toJSONString(sConfigInfo.toHashMap()));
    }

    @ReactMethod
    public void openAppSetting() {
        Context context = getReactApplicationContext();
        Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // required when starting from Application
        // The package: URI selects this app's own details page.
        localIntent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(localIntent);
    }


    @ReactMethod
    public void getSourceCodeHash(Callback callback) {
        try {
            // Passes the commitHash manifest meta-data value, or an empty string when it is
            // absent; if the lookup throws, only a stack trace is printed.
            callback.invoke(AppUtils.getMetaDataString(getReactApplicationContext(), "commitHash"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @ReactMethod
    public void writeLog(String log) {
        writeLogNative(log);
    }


    @ReactMethod
    public void getDataFromAssets(String fileName, Callback callback) {
        InputStream is = null;
        try {
            is = getReactApplicationContext().getAssets().open(fileName);
            // Unlike the other readers, this one passes the asset text as the only callback
            // argument, and a failure sends nothing.
            callback.invoke(IOUtils.toString(is));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    /**
     * Static so native code can log without a module instance. Each call appends a time-of-day
     * line and then the message line to log.txt, creating the file if needed.
     */
    public static void writeLogNative(String log) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(DateUtils.formatDateTime(NavigationApplication.instance, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME)).append("\n");
        buffer.append(log).append("\n");

        try {
            FileUtils.writeStringToFile(getLogFile(), buffer.toString(), true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Resolves to <external Android/data>/<package>/log.txt, the same folder that holds
     * appext.json.
     */
    private static File getLogFile() {
        return new File(String.format(Locale.CHINA, "%s/%s/log.txt", AppUtils.getAppDataRootPath(),
                NavigationApplication.instance.getPackageName()));
    }

    private File getAppExtJsonFile() {
        return new File(String.format(Locale.CHINA, "%s/%s/appext.json", AppUtils.getAppDataRootPath(),
                getReactApplicationContext().getPackageName()));
    }


    /**
     * 版本初次安装，更新应用，读取原生提供的appext.json
     */
    private void currentVersionFirstAppExtHandler() {
        // The first-run flag is cleared only after the asset copy succeeds, so a failed copy is
        // retried on the next read. Without a React context nothing happens and the flag stays
        // set.
        if (AppUtils.isCurrentVersionFirst() && getReactApplicationContext() != null) {
            try {
                File file = getAppExtJsonFile();
                if (file.exists()) {
                    FileUtils.forceDelete(file);
                }
                InputStream is = getReactApplicationContext().getAssets().open(APP_TEXT_NAME);

                FileUtils.copyInputStreamToFile(is, getAppExtJsonFile());
                AppUtils.setCurrentVersionFirst(false);
            } catch (Exception e) {

            }
        }

    }


}
