/*
 * Registers the pingback tracker singleton with the default EventBus and unregisters it on
 * release. Each call checks isRegistered first, so calling initialize twice, or release before
 * initialize, changes nothing.
 */
package com.dratavia.KidReading.bookbook.service;

import android.app.Application;

import com.dratavia.kidreading.pingback.PingbackClient;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用级的 EventBus 订阅者（如 HttpEvent 的埋点）在这里注册与注销
 */
public class AppServices {

    public static void initialize(Application application) {
        Object tracker = PingbackClient.PingbackTracker.getInstance();
        if (!EventBus.getDefault().isRegistered(tracker)) {
            EventBus.getDefault().register(tracker);
        }
    }

    public static void release() {
        Object tracker = PingbackClient.PingbackTracker.getInstance();
        if (EventBus.getDefault().isRegistered(tracker)) {
            EventBus.getDefault().unregister(tracker);
        }
    }
}
