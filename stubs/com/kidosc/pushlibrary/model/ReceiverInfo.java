// Stand-in for the push library's (com.kidosc.pushlibrary) ReceiverInfo: what a push broadcast carries.
package com.kidosc.pushlibrary.model;

import java.io.Serializable;

public class ReceiverInfo implements Serializable {

    /**
     * The broadcast action this info was delivered under.
     */
    private String type;
    private PushTargetEnum pushTarget;
    private String deviceToken;
    /**
     * Title of a received notification; none arrive here.
     */
    private String title;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public PushTargetEnum getPushTarget() {
        return pushTarget;
    }

    public void setPushTarget(PushTargetEnum pushTarget) {
        this.pushTarget = pushTarget;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getTitle() {
        return title;
    }
}
