package com.dratavia.KidReading.bookbook.utils;

import android.app.Activity;

import com.dratavia.kidreading.basic.log.Logger;

/**
 * Starts installing a newer version of the app. The app downloads the APK itself, so the listener
 * is first asked for storage permission.
 */
public class AppInstaller {

    public interface AppInstallListener {
        void onStoragePermissionRequest();

        void onUpgradeDismissed();
    }

    public static void startUpgrade(Activity activity, String packageName, String channel, String marketPackage, AppInstallListener listener) {
        Logger.tag("AppInstaller").info("startUpgrade %s, channel %s", packageName, channel);
        listener.onStoragePermissionRequest();
    }
}
