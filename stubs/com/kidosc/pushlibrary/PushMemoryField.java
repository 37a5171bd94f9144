// Stand-in for the push library's (com.kidosc.pushlibrary) PushMemoryField: the push token and platform kept in memory.
package com.kidosc.pushlibrary;

public class PushMemoryField {

    public static String pushDeviceId;

    public static String pushPlat;
}
