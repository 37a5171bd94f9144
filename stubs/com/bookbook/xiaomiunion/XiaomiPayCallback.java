// Stand-in for the Xiaomi union module's (com.bookbook.xiaomiunion) XiaomiPayCallback: how a Xiaomi payment answers.
package com.bookbook.xiaomiunion;

public interface XiaomiPayCallback {
    void onSuccess();

    void onCancel();

    void onFailure(int code, String msg);
}
