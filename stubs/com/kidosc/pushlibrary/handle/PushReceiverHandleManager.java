// Stand-in for the push library's (com.kidosc.pushlibrary) PushReceiverHandleManager: it hands push results to the
// app as broadcasts (action = the result type, restricted to the app's package, ReceiverInfo as extra).
package com.kidosc.pushlibrary.handle;

import android.content.Context;
import android.content.Intent;

import com.kidosc.pushlibrary.model.ReceiverInfo;

public class PushReceiverHandleManager {

    public static final String ACTION_RECEIVE_INIT_RESULT = "com.kidosc.pushlibrary.ACTION_RECEIVE_INIT_RESULT";
    public static final String ACTION_RECEIVE_LOCAL_TOKEN_AND_PLAT = "com.kidosc.pushlibrary.ACTION_RECEIVE_LOCAL_TOKEN_AND_PLAT";
    public static final String ACTION_RECEIVE_TOKEN_SET = "com.kidosc.pushlibrary.ACTION_RECEIVE_TOKEN_SET";

    /**
     * Extra under which every broadcast carries its ReceiverInfo.
     */
    public static final String EXTRA_RECEIVER_INFO = "com.kidosc.pushlibrary.EXTRA_RECEIVER_INFO";

    private static final PushReceiverHandleManager INSTANCE = new PushReceiverHandleManager();

    public static PushReceiverHandleManager getInstance() {
        return INSTANCE;
    }

    /**
     * The app hands over the token it kept locally; it comes back as ACTION_RECEIVE_LOCAL_TOKEN_AND_PLAT.
     */
    public void onReceiveLocalTokenAndPlat(Context context, ReceiverInfo info) {
        dispatch(context, ACTION_RECEIVE_LOCAL_TOKEN_AND_PLAT, info);
    }

    public void dispatch(Context context, String action, ReceiverInfo info) {
        info.setType(action);
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_RECEIVER_INFO, info);
        context.sendBroadcast(intent);
    }
}
