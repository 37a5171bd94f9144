/*
 * Starts the system installer for an APK file, shared as a content URI through FileProvider under
 * a fixed authority and typed with the APK MIME type.
 */
package com.dratavia.appupdate.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 调起系统安装器安装 APK（文件经 FileProvider 共享）
 */
public class ApkInstaller {

    public static final String AUTHORITY = "com.dratavia.KidReading.fileprovider";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    public static void install(Activity activity, File file) {
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME_TYPE);
        // The read grant lets the installer open that URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
