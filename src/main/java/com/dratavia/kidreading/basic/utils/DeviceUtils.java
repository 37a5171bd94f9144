package com.dratavia.kidreading.basic.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.TimeZone;

public class DeviceUtils {

    /**
     * Short name of the default time zone, e.g. "GMT+08:00".
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * Id of the default time zone, e.g. "Asia/Shanghai".
     */
    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    /**
     * The telephony device id when READ_PHONE_STATE is granted and the system gives it, else
     * ANDROID_ID.
     */
    @SuppressWarnings("deprecation")
    public static String getPhoneId(Activity activity) {
        String phoneId = null;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                phoneId = manager == null ? null : manager.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(phoneId)) {
            phoneId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return phoneId;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Free space, in MB, of the storage that holds the app's files.
     */
    public static int getAvailableSizeMb(Context context) {
        return (int) (new StatFs(context.getFilesDir().getPath()).getAvailableBytes() / (1024 * 1024));
    }
}
