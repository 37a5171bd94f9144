/*
 * Posts a short toast of a string resource through a main-looper Handler, so even main-thread
 * callers see it only after the current message.
 */
package com.dratavia.kidreading.basic.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dratavia.kidreading.basic.base.BaseApplication;

public class ToastUtils {

    /**
     * Shows on the main thread, whichever thread calls.
     */
    public static void show(int resId) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(BaseApplication.getContext(), resId, Toast.LENGTH_SHORT).show());
    }
}
