// Stand-in for the push library's (com.kidosc.pushlibrary) PushTargetManager. No push service runs here: it reports
// JPush as the service, a successful init on login, and a token made once on this device and kept in its preferences.
package com.kidosc.pushlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.kidosc.pushlibrary.handle.PushReceiverHandleManager;
import com.kidosc.pushlibrary.model.PushTargetEnum;
import com.kidosc.pushlibrary.model.ReceiverInfo;

import java.util.UUID;

public class PushTargetManager {

    private static final String PREFS_NAME = "kidosc_push";
    private static final String KEY_DEVICE_TOKEN = "device_token";

    private static final PushTargetManager INSTANCE = new PushTargetManager();

    /**
     * Application context, set by loginIn.
     */
    private Context context;

    public static PushTargetManager getInstance() {
        return INSTANCE;
    }

    public PushTargetEnum checkPushSDKType(Context context) {
        return PushTargetEnum.JPUSH;
    }

    /**
     * Registers with the push service and reports the init result (ACTION_RECEIVE_INIT_RESULT).
     */
    public void loginIn(Activity activity) {
        context = activity.getApplicationContext();
        ReceiverInfo info = new ReceiverInfo();
        info.setPushTarget(checkPushSDKType(context));
        PushReceiverHandleManager.getInstance().dispatch(context, PushReceiverHandleManager.ACTION_RECEIVE_INIT_RESULT, info);
    }

    /**
     * Delivers this device's token (ACTION_RECEIVE_TOKEN_SET); the first call makes it.
     */
    public void invokeDeviceToken() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_DEVICE_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_TOKEN, token).apply();
        }
        ReceiverInfo info = new ReceiverInfo();
        info.setPushTarget(checkPushSDKType(context));
        info.setDeviceToken(token);
        PushReceiverHandleManager.getInstance().dispatch(context, PushReceiverHandleManager.ACTION_RECEIVE_TOKEN_SET, info);
    }
}
