/*
 * Builds the app's User-Agent once and reuses the stored copy afterwards, tells tablets from
 * phones by screen size class, and shuts the app down by finishing activities before killing the
 * process.
 */
package com.dratavia.kidreading.basic.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.utils.sp.SPTools;

public class AppUtils {

    /**
     * Built once and kept in SPTools.App.defaultUA.
     */
    public static String getUserAgent() {
        String ua = SPTools.App.INSTANCE.getDefaultUA();
        if (TextUtils.isEmpty(ua)) {
            // Example: version name 2.3.1 on Android 11 with model X1 gives "KidReading/2.3.1
            // (Android 11; X1)"; an empty stored value is rebuilt and stored again.
            ua = "KidReading/" + DeviceUtils.getVersionName(BaseApplication.getContext()) + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
            SPTools.App.INSTANCE.setDefaultUA(ua);
        }
        return ua;
    }

    public static String generateUA() {
        return getUserAgent();
    }

    public static boolean isPad(Context context) {
        // The mask keeps only the size bits, so large and xlarge screens count as pad, small and
        // normal as phone.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Finishes every activity, then ends the process.
     */
    public static void exitApp() {
        BaseApplication.getContext().finishAllActivities();
        Process.killProcess(Process.myPid());
    }
}
