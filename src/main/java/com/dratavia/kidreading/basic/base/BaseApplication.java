/*
 * Sets up process-wide state when the app starts and turns activity lifecycle events into
 * app-level notifications. onCreate stores the static instance, initialises MMKV and the engine,
 * and registers ActivityTracker. ActivityTracker keeps the list of live activities and a count of
 * started ones. When the count drops to zero, listeners get onAppBackground, and when an activity
 * starts again after that, they get onAppForeground. Memory and terminate callbacks are forwarded
 * to every listener as they arrive.
 */
package com.dratavia.kidreading.basic.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dratavia.kidreading.basic.network.UrlConfig;
import com.dratavia.kidreading.basic.network.UrlConfigImpl;
import com.dratavia.tonic.TonicEngine;
import com.tencent.mmkv.MMKV;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application (manifest android:name). It keeps the created activities and counts the started
 * ones to tell listeners when the app goes to the background and comes back.
 */
public class BaseApplication extends Application {

    /**
     * Set in onCreate and null before it runs.
     */
    private static BaseApplication context;

    /**
     * Created on first use, not in onCreate, so a host can store config_url in the flavor
     * preferences before the first network use.
     */
    private UrlConfig urlConfig;

    /**
     * Copy-on-write lists let a listener or activity be added or removed while a loop over them
     * runs, since each loop walks a snapshot.
     */
    private final List<AppForegroundListener> foregroundListeners = new CopyOnWriteArrayList<>();
    private final List<Activity> activities = new CopyOnWriteArrayList<>();
    /**
     * Count of started, not yet stopped activities; it changes only in lifecycle callbacks, which
     * Android delivers on the main thread.
     */
    private int startedCount;
    /**
     * False at launch, so the first start of the process is not reported as a return to the
     * foreground.
     */
    private boolean inBackground;

    public interface AppForegroundListener {
        void onAppBackground();

        void onAppForeground();

        void onAppTrimMemory(int level);

        void onAppLowMemory();

        void onAppDestroy();
    }

    public static BaseApplication getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        MMKV.initialize(this);
        registerActivityLifecycleCallbacks(new ActivityTracker());
        TonicEngine.getInstance().init(this);
    }

    /**
     * Synchronized so two threads calling it first cannot each create an instance.
     */
    public synchronized UrlConfig getUrlConfig() {
        if (urlConfig == null) {
            urlConfig = new UrlConfigImpl();
        }
        return urlConfig;
    }

    public void addAppForegroundListener(AppForegroundListener listener) {
        foregroundListeners.add(listener);
    }

    /**
     * Finishes every activity that is created and not yet destroyed.
     */
    public void finishAllActivities() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (AppForegroundListener listener : foregroundListeners) {
            listener.onAppTrimMemory(level);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (AppForegroundListener listener : foregroundListeners) {
            listener.onAppLowMemory();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so onAppDestroy is not delivered
        // on real devices.
        for (AppForegroundListener listener : foregroundListeners) {
            listener.onAppDestroy();
        }
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only a return from the background counts; the first start of the process does not.
            if (startedCount++ == 0 && inBackground) {
                inBackground = false;
                for (AppForegroundListener listener : foregroundListeners) {
                    listener.onAppForeground();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Switching between the app's own activities does not reach zero, because the new one
            // starts before the old one stops, e.g. A started then B started gives 2, and A
            // stopped gives 1.
            if (--startedCount == 0) {
                inBackground = true;
                for (AppForegroundListener listener : foregroundListeners) {
                    listener.onAppBackground();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Keeps the list to activities that are created and not yet destroyed, which
            // finishAllActivities walks.
            activities.remove(activity);
        }
    }
}
