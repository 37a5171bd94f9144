// Stand-in for the Vivo union SDK's (com.vivo.unionsdk.open) VivoUnionSDK: only payNowV2. No Vivo payment runs
// here and nothing is paid; VivoPayCallback has no method to answer through, so nothing is answered.
package com.vivo.unionsdk.open;

import android.app.Activity;

public class VivoUnionSDK {

    public static void payNowV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback, int channel) {
    }
}
