/*
 * Trace ids: a per-install uuid stored once, a fresh 32-hex-character session id on each call, and
 * "pad" or "phone" from the screen size.
 */
package com.dratavia.kidreading.basic.utils

import android.content.Context
import com.dratavia.kidreading.basic.utils.sp.SPTools
import java.util.UUID

/**
 * The install's uuid: created once and kept in SPTools.App.deviceUUID.
 */
@Synchronized
fun getUuid(): String {
    return SPTools.App.deviceUUID ?: UUID.randomUUID().toString().also { SPTools.App.deviceUUID = it }
}

fun generateSessionId(): String = UUID.randomUUID().toString().replace("-", "")

fun getPlatformType(context: Context): String = if (AppUtils.isPad(context)) "pad" else "phone"
