package com.dratavia.kidreading.basic.bean

/**
 * force_update true means the update is forced.
 */
data class AndroidVersionModel(var latest: String?, var download_url: String?, var force_update: Boolean)
