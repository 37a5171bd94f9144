/*
 * Relays push-library broadcasts to listeners inside the app. It reads the ReceiverInfo extra,
 * stamps it with the incoming action, and sends it again under this class's own action and extra
 * key. Receivers subscribe through getBroadcastAction and getExtraKey, and intents without the
 * extra are ignored.
 */
package com.dratavia.KidReading.bookbook.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kidosc.pushlibrary.handle.PushReceiverHandleManager;
import com.kidosc.pushlibrary.model.ReceiverInfo;

/**
 * 接收推送库的广播（清单中注册），把 ReceiverInfo 转发给应用内注册了 getBroadcastAction() 的接收者
 */
public class PushReceiver extends BroadcastReceiver {

    private static final String BROADCAST_ACTION = "com.dratavia.KidReading.push.ACTION_PUSH_MESSAGE";
    private static final String EXTRA_KEY = "receiver_info";

    public static String getBroadcastAction() {
        return BROADCAST_ACTION;
    }

    public static String getExtraKey() {
        return EXTRA_KEY;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ReceiverInfo info = (ReceiverInfo) intent.getSerializableExtra(PushReceiverHandleManager.EXTRA_RECEIVER_INFO);
        if (info == null) {
            return;
        }
        // type 即推送库的广播 action
        info.setType(intent.getAction());
        Intent forward = new Intent(BROADCAST_ACTION);
        // setPackage limits the forwarded broadcast to receivers within this app.
        forward.setPackage(context.getPackageName());
        forward.putExtra(EXTRA_KEY, info);
        context.sendBroadcast(forward);
    }
}
