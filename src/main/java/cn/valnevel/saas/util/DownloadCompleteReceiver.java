/*
 * Waits for one DownloadManager download to finish. It then lets AppUtils.tryInstallDownload
 * install the file and reports STATUS_SUCCESSFUL or STATUS_FAILED to the JavaScript callback given
 * at construction.
 */
package cn.valnevel.saas.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.Callback;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    private long downloadId;

    private Callback callback;

    private Context context;

    public DownloadCompleteReceiver(long downloadManagerId, Callback callback, Context context) {
        this.downloadId = downloadManagerId;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            long id = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
            // The completion broadcast is sent for every download, so only the id given at
            // construction is handled; the stored context is used rather than the broadcast's.
            if (id == downloadId) {
                boolean result = AppUtils.tryInstallDownload(this.context, downloadId);
                callback.invoke(result ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
            }
        }
    }
}
