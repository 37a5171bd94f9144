package com.dratavia.kidreading.basic.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the identifiers the device itself tells off the main thread and hands them to the callback
 * on the main thread. isActivated is true when a device id was obtained.
 */
public class DeviceInfoFetcher {

    public interface DeviceInfoCallback {
        void onResult(String deviceId, String cpuSerial, String boardSerial, boolean isActivated);
    }

    private final DeviceInfoCallback callback;

    public DeviceInfoFetcher(DeviceInfoCallback callback) {
        this.callback = callback;
    }

    public void fetch(Context context) {
        Context appContext = context.getApplicationContext();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            String cpuSerial = readCpuSerial();
            String boardSerial = readBoardSerial();
            mainHandler.post(() -> callback.onResult(deviceId, cpuSerial, boardSerial, !TextUtils.isEmpty(deviceId)));
        }, "DeviceInfoFetcher").start();
    }

    /**
     * The "Serial" line of /proc/cpuinfo, or null.
     */
    private static String readCpuSerial() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (line.startsWith("Serial") && colon > 0) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The hardware serial; Build.getSerial needs READ_PHONE_STATE, without it Build.SERIAL.
     */
    @SuppressWarnings("deprecation")
    private static String readBoardSerial() {
        try {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        } catch (SecurityException e) {
            return Build.SERIAL;
        }
    }
}
