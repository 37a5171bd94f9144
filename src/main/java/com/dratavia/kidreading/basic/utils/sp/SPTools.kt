/*
 * Gathers app settings as properties delegated to pref, each with the default shown. clear wipes
 * every key in the MMKV instance whose ID is App's simple name.
 */
package com.dratavia.kidreading.basic.utils.sp

import com.tencent.mmkv.MMKV

import kotlin.jvm.JvmStatic

object SPTools {
    object App {

        var firstInstall by pref<Boolean?>(true)
        var privacyShowed by pref<Boolean?>(false)
        var ignoreUpdateTime by pref<Long?>(0L)
        var deviceUUID by pref<String?>()
        var defaultUA by pref<String?>()
        var inAppPurchaseData by pref<String?>()
        var inAppPurchaseDataSignature by pref<String?>()
        var orderNumber by pref<String?>()
        var deviceToken by pref<String?>()
        var showAvailSize200 by pref<Boolean?>(false)

        @JvmStatic
        fun clear(){
            // simpleName of this nested object is "App", which gives the MMKV ID.
            MMKV.mmkvWithID(App::class.simpleName).clearAll()
        }
    }
}
