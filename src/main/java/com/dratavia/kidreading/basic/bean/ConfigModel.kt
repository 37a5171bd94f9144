package com.dratavia.kidreading.basic.bean

/**
 * sid_expire_time is in milliseconds.
 */
data class ConfigModel(var sid_expire_time: Int?, var android_version: AndroidVersionModel?)
