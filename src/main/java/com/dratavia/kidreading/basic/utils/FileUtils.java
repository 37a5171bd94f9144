package com.dratavia.kidreading.basic.utils;

import android.content.Context;

import com.dratavia.kidreading.basic.base.BaseApplication;

import java.io.File;

public class FileUtils {

    /**
     * The "record" folder under the app's external files dir (internal files dir when there is no
     * external storage).
     */
    public static File getAppRecordDir() {
        Context context = BaseApplication.getContext();
        File base = context.getExternalFilesDir(null);
        return new File(base != null ? base : context.getFilesDir(), "record");
    }

    /**
     * True when the folder exists afterwards.
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
