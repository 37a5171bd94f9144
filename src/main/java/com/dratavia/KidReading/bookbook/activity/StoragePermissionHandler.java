/*
 * Handles the result of a storage permission request. When storage is granted, it shows a download
 * toast and downloads the file at downloadUrl into the activity's external cache directory through
 * AppUpdateManager. It installs the result once the listener reports completion. In both cases the
 * granted or denied permissions are passed back through reportPermissionResult.
 */
package com.dratavia.KidReading.bookbook.activity;

import com.dratavia.KidReading.R;
import com.dratavia.appupdate.AppUpdateManager;
import com.dratavia.appupdate.manager.ApkInstaller;
import com.dratavia.appupdate.service.DownloadListener;
import com.dratavia.kidreading.basic.log.Logger;
import com.dratavia.kidreading.basic.utils.PermissionRequester;
import com.dratavia.kidreading.basic.utils.ToastUtils;
import com.dratavia.kidreading.pingback.bean.ErrorLogTrace;
import com.dratavia.kidreading.pingback.PingbackClient;

import java.io.File;

class StoragePermissionHandler implements PermissionRequester.PermissionRequestCallback {
    /**
     * The activity is the builder context and supplies the cache directory. It is also the
     * installer's context and receives the permission report.
     */
    final AbsWebViewActivity activity;
    final String downloadUrl;

    StoragePermissionHandler(AbsWebViewActivity activity, String downloadUrl) {
        this.activity = activity;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void onStorageGranted(String... accepted) {
        Logger.tag("AbsWebViewActivity")
                .info("用户同意本地存储权限信息 ~~~~ ");

        ToastUtils.show(R.string.download);
        AppUpdateManager.newBuilder(activity)
                .apkCacheDir(activity.getExternalCacheDir().getPath())
                .build()
                .download(downloadUrl, new DownloadListener() {
                    // The value is multiplied by 100 before logging, so a progress of 0.42 is
                    // logged as 42.0.
                    @Override
                    public void onProgress(float progress, long speed) {
                        Logger.tag("AbsWebViewActivity").info("下载中 :::  onProgress  :::  " + (progress * 100));
                    }

                    @Override
                    public void onStart() {
                        Logger.tag("AbsWebViewActivity").info("开始下载 :::  onStart");
                    }

                    // Only paths ending in "apk" are handed to ApkInstaller: /cache/app.apk is
                    // installed, while /cache/app.zip is only logged. True is returned in both
                    // cases.
                    @Override
                    public boolean onCompleted(File file) {
                        Logger.tag("AbsWebViewActivity").info("apk下载完毕，文件路径 :::  onCompleted   " + file.getPath());
                        if (file.getPath().endsWith("apk")) {
                            ApkInstaller.install(activity, file);
                        }
                        return true;
                    }

                    // A failed download logs the message, shows an error toast and sends
                    // PingbackClient an error trace built from the URL.
                    @Override
                    public void onError(Throwable throwable) {
                        Logger.tag("AbsWebViewActivity").info("下载异常 :::  onError  :: " + throwable.getMessage());
                        ToastUtils.show(R.string.download_error);
                        PingbackClient.PingbackTracker
                                .getInstance()
                                .report(new ErrorLogTrace(4, downloadUrl + "下载失败"));
                    }
                });

        // Runs as soon as download() returns, without waiting for any listener callback.
        activity.reportPermissionResult(accepted, "accept");
    }

    @Override
    public void onStorageDenied(String... denied) {
        Logger.tag("AbsWebViewActivity").warn("用户不同意本地存储权限信息 ~~~~~~~~ ");

        activity.reportPermissionResult(denied, "denied");
    }
}
