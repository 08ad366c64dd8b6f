/*
 * Gathers static helpers that the React Native modules in this package call: device and meta-data
 * lookups, dp-to-pixel conversion, a byte XOR transform, and shared-preference values kept on
 * MainApplication. The download path runs queryDownloadInfo to read one DownloadManager row into a
 * map. tryInstallDownload then turns that row's status into a yes or no and calls installApk when
 * the file exists. isDownloadSuccessful does the same for the id saved by setDownloadApkId. The
 * per-version first-run flag keys each preference by the installed versionName, so each new
 * versionName starts again as a first run.
 */
package cn.valnevel.saas.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.TypedValue;

import cn.valnevel.saas.MainApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 应用工具类
 */
public class AppUtils {


    /**
     * @return whether the screen auto-rotation setting is enabled.
     */
    public static boolean isAutoRotateEnabled(Context context) {
        // Check rotation.
        int rotation = Settings.System.getInt(context.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION,
                0);
        // Only the value 1 counts as enabled; the default 0 passed above makes a missing setting
        // read as disabled.
        return rotation == 1;
    }

    /**
     * Returns the Android/data folder on primary external storage; BKLFileHelper keeps its log and
     * appext.json in a subfolder named after the package under it.
     */
    public static String getAppDataRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data";
    }

    /**
     * 获取application meta-data 中的字符串
     */
    public static String getMetaDataString(Context context, String key) throws Exception {

        // A null context, an empty key or a key absent from the manifest meta-data all give an
        // empty string; a failed package lookup is thrown to the caller instead.
        if (context == null) {
            return "";

        }
        if (TextUtils.isEmpty(key)) {
            return "";
        }

        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

        if (appInfo != null && appInfo.metaData != null && appInfo.metaData.containsKey(key)) {
            // Bundle.getString returns null when the stored value is not a string, for example an
            // integer meta-data value.
            return appInfo.metaData.getString(key);
        }
        return "";
    }


    /**
     * Formats with a fixed Chinese locale, so numbers and other locale-sensitive output do not
     * change with the device language.
     */
    public static String formatString(String format, Object... args) {
        return String.format(Locale.CHINA, format, args);
    }


    /**
     * Builds a newline-separated text report of network type and build fields. The network line
     * appears only when an active network exists and reports itself available, so offline devices
     * get the report without it. BKLFileHelper.setFabricExtraInfo attaches this text to crash
     * reports.
     */
    public static String getDeviceInfo(Context context) {
        StringBuffer sb = new StringBuffer();
        ConnectivityManager mConnectivityManager;
        NetworkInfo mNetworkInfo;
        mConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            if (mNetworkInfo.isAvailable()) {
                sb.append("网络状态:" + mNetworkInfo.getTypeName()).append("\n");
            }
        }

        sb.append("设备品牌:" + android.os.Build.BRAND + "\n");
        sb.append("系统版本字符串:" + "Android" + android.os.Build.VERSION.RELEASE + " API" + android.os.Build.VERSION.SDK_INT + "\n");
        sb.append("系统源代码控制值:" + android.os.Build.VERSION.INCREMENTAL + "\n");
        sb.append("CPU的类型:" + android.os.Build.CPU_ABI + "," + android.os.Build.CPU_ABI2 + "\n");
        sb.append("设备硬件名称:" + android.os.Build.HARDWARE + "\n");
        sb.append("手机的型号 设备名称:" + android.os.Build.MODEL + "\n");

        return sb.toString();

    }

    /**
     * Encrypting and decrypting are the same XOR, so applying either twice over the same range
     * restores the original bytes.
     */
    public static void encryptBytes(byte[] buffer, int start, int len) {
        xorWithPackageKey(buffer, start, len);
    }

    public static void decryptBytes(byte[] buffer, int start, int len) {
        xorWithPackageKey(buffer, start, len);
    }

    /**
     * XORs bytes start through start+len-1 in place. A null buffer is left alone, but a range past
     * the array end throws ArrayIndexOutOfBoundsException.
     */
    private static void xorWithPackageKey(byte[] buffer, int start, int len) {
        if (buffer != null) {
            String packageName = MainApplication.getInstance().getPackageName();
            // The key comes from the package name's hash, so bytes transformed under one package
            // name only reverse under the same name; the compound assignment below narrows to a
            // byte, so only the low 8 bits of k take effect.
            int k = packageName.hashCode() - 121;
            for (int i = start; i < start + len; ++i) {
                buffer[i] ^= k;
            }
        }
    }

    /**
     *     获取当前version是否是第一次访问
     */
    public static boolean isCurrentVersionFirst(){
        // Each versionName has its own key, which defaults to true. A fresh install or an update
        // to a new versionName therefore reads as first until setCurrentVersionFirst(false) is
        // stored. BKLFileHelper uses this flag to reseed appext.json.
        return  MainApplication.getInstance().getPreferences().getBoolean(getVersionKey(getVersionName()),true);
    }

    /**
     *     设置当前version是否是第一次访问
     */
    public static void setCurrentVersionFirst(boolean isFirst){
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so an
        // immediate isCurrentVersionFirst already sees the new value.
        MainApplication.getInstance().getPreferences().edit().putBoolean(getVersionKey(getVersionName()),isFirst).apply();
    }

    /**
     * 获取下载的id
     */
    public static long getDownloadApkId() {
        // Returns 0 when no download id has been stored; BKLNativeHelper saves the id right after
        // enqueuing a download.
        return MainApplication.getInstance().getPreferences().getLong("KEY_DOWNLOAD_APK_ID",0L);
    }

    /**
     * 设置下载id
     */
    public static void setDownloadApkId(long downloadApkId) {
        MainApplication.getInstance().getPreferences().edit().putLong("KEY_DOWNLOAD_APK_ID", downloadApkId).apply();
    }


    /**
     * Falls back to v1.0 when the package lookup throws, so the first-run flag still gets a stable
     * key.
     */
    private static String getVersionName() {
        String version = null;

        Context context = MainApplication.getInstance();
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "v1.0";
        }
        return version;
    }

    /**
     * Joins the fixed prefix and the version with an underscore, e.g. v1.0 gives
     * KEY_CUR_VERSION_FIRST_APP_EXT_v1.0.
     */
    private static String getVersionKey(String version) {
        return formatString("%s_%s", "KEY_CUR_VERSION_FIRST_APP_EXT", version);
    }


    /**
     * Scales by the display density of the application resources, e.g. 16 dp at a density of 2.0
     * gives 32 px.
     */
    public static float dpToPx(float dp) {
        Context context = MainApplication.getInstance();
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    public static void installApk(String apkPath, Context context) {
        Intent install = new Intent(Intent.ACTION_VIEW);
        // The new-task flag lets callers pass a non-Activity context such as the application or
        // React context.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File apkFile = new File(apkPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //Android 7.0以上安装apk要使用FileProvider，这里需要设置FileProvider
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 添加这一句表示对目标应用临时授权该Uri所代表的文件
            String authority = context.getPackageName() + ".provider";// 这里为包名+".provider"
            // getUriForFile throws IllegalArgumentException unless a FileProvider with this
            // authority is configured with a path that covers the APK file.
            Uri contentUri = FileProvider.getUriForFile(context, authority, apkFile);// 通过FileProvider创建一个content类型的Uri
            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        context.startActivity(install);
    }


    /**
     * Checks the id saved by setDownloadApkId through tryInstallDownload. true therefore covers
     * both a download still in progress and a finished one that was just handed to the installer.
     */
    public static boolean isDownloadSuccessful(Context context) {
        long dmId = getDownloadApkId();
        return tryInstallDownload(context, dmId);
    }

    public static boolean tryInstallDownload(Context context, long downloadManagerId) {
        Map<String, Object> result = queryDownloadInfo(downloadManagerId, context);
        // An empty map means no row matched or the query failed, and falls through to false.
        if (result.size() > 0) {
            // queryDownloadInfo boxed the status as an Integer, so this cast unboxes it.
            int status = (int) result.get("status");
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                    return true;
                case DownloadManager.STATUS_SUCCESSFUL:
                    String localUri = (String) result.get("localUri");
                    File apkPath = new File(Uri.parse(localUri).getPath());
                    if (apkPath.exists()) {
                        installApk(apkPath.getAbsolutePath(), context);
                        return true;
                    } else {
                        return false;
                    }
            }

        }
        return false;
    }

    /**
     * Reads status, local URI and remote URI from the first row matching the id into a map. The
     * map stays empty when nothing matches or the query throws, and callers check its size before
     * reading keys. The cursor is closed on every path.
     */
    public static Map<String, Object> queryDownloadInfo(long dmID, Context context) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(dmID);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = null;
        Map<String, Object> result = new HashMap<>();
        try {
            cursor = dm.query(query);
            if (cursor != null && cursor.moveToNext()) {
                result.put("status", cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)));
                result.put("localUri", cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                result.put("uri", cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI)));
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }


}
