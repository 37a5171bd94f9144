/*
 * Reads the build channel from the manifest meta-data the first time it is asked for and keeps it
 * in one process-wide instance made with double-checked locking.
 */
package com.dratavia.kidreading.basic.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dratavia.kidreading.basic.base.BaseApplication;

/**
 * The channel the app was built for: the manifest meta-data "CHANNEL" (null when absent).
 */
public class ChannelUtils {

    /**
     * Volatile lets other threads see a fully built instance once the locked check has set it.
     */
    private static volatile ChannelUtils instance;
    private String channel;

    public static ChannelUtils getInstance() {
        if (instance == null) {
            synchronized (ChannelUtils.class) {
                if (instance == null) {
                    instance = new ChannelUtils();
                }
            }
        }
        return instance;
    }

    public synchronized String getChannel() {
        // Only a non-null channel is kept, so when the meta-data or key is missing each call asks
        // the package manager again.
        if (channel == null) {
            BaseApplication context = BaseApplication.getContext();
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    channel = info.metaData.getString("CHANNEL");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return channel;
    }

    public String getName() {
        return getChannel();
    }
}
