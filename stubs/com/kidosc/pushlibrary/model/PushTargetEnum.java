// Stand-in for the push library's (com.kidosc.pushlibrary) PushTargetEnum: the push services it can run on.
package com.kidosc.pushlibrary.model;

public enum PushTargetEnum {
    JPUSH,
    XIAOMI,
    HUAWEI
}
