// Stand-in for the cretin auto-update library (com.cretin.www.cretinautoupdatelibrary): checkUpdate compares the offered version
// code with the app's own; when it is newer the library's own UpdateActivity shows a plain dialog offering
// the update (forced: no "later"), and the download runs through the configured connection creator into
// the cache folder, reporting to the AppDownloadListener on the main thread.
package com.cretin.www.cretinautoupdatelibrary.utils;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cretin.www.cretinautoupdatelibrary.interfaces.AppDownloadListener;
import com.cretin.www.cretinautoupdatelibrary.interfaces.AppUpdateInfoListener;
import com.cretin.www.cretinautoupdatelibrary.interfaces.DownloadConnection;
import com.cretin.www.cretinautoupdatelibrary.model.DownloadInfo;
import com.cretin.www.cretinautoupdatelibrary.model.UpdateConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AppUpdateUtils {
    private static final AppUpdateUtils INSTANCE = new AppUpdateUtils();
    private static Application sApp;
    private static UpdateConfig sConfig;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private AppUpdateInfoListener mInfoListener;
    private AppDownloadListener mDownloadListener;

    public static void init(Application app, UpdateConfig config) {
        sApp = app;
        sConfig = config;
    }

    public static AppUpdateUtils getInstance() {
        return INSTANCE;
    }

    public AppUpdateUtils addAppUpdateInfoListener(AppUpdateInfoListener listener) {
        mInfoListener = listener;
        return this;
    }

    public AppUpdateUtils addAppDownloadListener(AppDownloadListener listener) {
        mDownloadListener = listener;
        return this;
    }

    public void checkUpdate(DownloadInfo info) {
        boolean latest = info.getProdVersionCode() <= appVersionCode();
        if (mInfoListener != null) mInfoListener.isLatest(latest);
        if (latest) return;
        UpdateActivity.pending = info;
        sApp.startActivity(new Intent(sApp, UpdateActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @SuppressWarnings("deprecation")
    private static int appVersionCode() {
        try {
            return sApp.getPackageManager().getPackageInfo(sApp.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Downloads the apk of {@code info}; the listener hears start, progress (0-100), complete or fail. */
    public void download(DownloadInfo info) {
        final AppDownloadListener l = mDownloadListener;
        final DownloadConnection.Creator creator = sConfig == null ? null : sConfig.getCustomDownloadConnectionCreator();
        if (l != null) l.downloadStart();
        new Thread(() -> {
            DownloadConnection c = null;
            try {
                // With no creator configured, this stub reports a failure at once. The real
                // library then downloads through its own default connection.
                if (creator == null) throw new IllegalStateException("no download connection");
                c = creator.create(info.getApkUrl());
                int code = c.getResponseCode();
                if (code < 200 || code > 299) throw new IllegalStateException("HTTP " + code);
                long total = c.getContentLength(), done = 0;
                File apk = new File(sApp.getCacheDir(), "update_" + info.getProdVersionCode() + ".apk");
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        done += n;
                        final int p = total > 0 ? (int) (done * 100 / total) : 0;
                        if (l != null) mMain.post(() -> l.downloading(p));
                    }
                }
                if (l != null) mMain.post(() -> l.downloadComplete(apk.getAbsolutePath()));
            } catch (Exception e) {
                if (l != null) mMain.post(() -> l.downloadFail(String.valueOf(e.getMessage())));
            } finally {
                if (c != null) c.ending();
            }
        }).start();
    }
}
