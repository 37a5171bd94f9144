/*
 * Runs an in-app update in two steps. show() presents the version offer and reports the user's
 * choice through UpgradeDialogListener. download(), called separately, fetches the APK with
 * AppUpdateManager and hands the file to ApkInstaller. A forced update gets no cancel button and,
 * during the download, a non-cancelable progress dialog that onProgress updates and onCompleted or
 * onError dismisses.
 */
package com.dratavia.KidReading.bookbook.upgrade;

import android.app.Activity;
import android.app.AlertDialog;

import com.dratavia.KidReading.R;
import com.dratavia.appupdate.AppUpdateManager;
import com.dratavia.appupdate.manager.ApkInstaller;
import com.dratavia.appupdate.service.DownloadListener;
import com.dratavia.kidreading.basic.bean.AndroidVersionModel;
import com.dratavia.kidreading.basic.log.Logger;
import com.dratavia.kidreading.basic.utils.ToastUtils;

import java.io.File;

/**
 * Offers the new version of the app (a forced one cannot be declined), then downloads and installs
 * it.
 */
public class UpgradeDialog {
    private static final String TAG = "UpgradeDialog";

    public interface UpgradeDialogListener {
        void onUpgradeConfirmed(AndroidVersionModel appVersionInfo, boolean isForcedUpdate);

        void onUpgradeCancelled();
    }

    public void show(Activity activity, AndroidVersionModel model, UpgradeDialogListener listener) {
        boolean forced = model.getForce_update();
        // The offer itself is non-cancelable, so back presses and outside taps cannot close it and
        // the user must pick a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.upgrade_title, model.getLatest()))
                .setMessage(forced ? R.string.upgrade_content_forced : R.string.upgrade_content)
                .setPositiveButton(R.string.upgrade_confirm, (dialog, which) -> listener.onUpgradeConfirmed(model, forced))
                .setCancelable(false);
        // Only an optional update gets a negative button, so a forced one leaves confirm as the
        // only choice.
        if (!forced) {
            builder.setNegativeButton(R.string.upgrade_cancel, (dialog, which) -> listener.onUpgradeCancelled());
        }
        builder.show();
    }

    /**
     * Downloads model.download_url into the app's external cache dir and installs it. A forced update
     * keeps a progress dialog up while it downloads.
     */
    public void download(Activity activity, AndroidVersionModel model, boolean forced) {
        // The progress dialog exists only for a forced update. The callbacks below check it for
        // null, so an optional update downloads with just the toast.
        AlertDialog progressDialog = forced ? new AlertDialog.Builder(activity)
                .setTitle(R.string.upgrade_downloading)
                .setMessage("0%")
                .setCancelable(false)
                .show() : null;
        ToastUtils.show(R.string.download);
        AppUpdateManager.newBuilder(activity)
                .apkCacheDir(activity.getExternalCacheDir().getPath())
                .build()
                .download(model.getDownload_url(), new DownloadListener() {
                    @Override
                    public void onStart() {
                        Logger.tag(TAG).info("开始下载 :::  " + model.getDownload_url());
                    }

                    @Override
                    public void onProgress(float progress, long speed) {
                        if (progressDialog != null) {
                            // progress is treated as a 0 to 1 fraction, scaled by 100 and
                            // truncated, so 0.457 shows "45%".
                            progressDialog.setMessage((int) (progress * 100) + "%");
                        }
                    }

                    @Override
                    public boolean onCompleted(File file) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ApkInstaller.install(activity, file);
                        return true;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Logger.tag(TAG).error(throwable, "下载异常 :::  " + throwable.getMessage());
                        // After a failure nothing restarts the download here, and the user sees
                        // only this toast.
                        ToastUtils.show(R.string.download_error);
                    }
                });
    }
}
