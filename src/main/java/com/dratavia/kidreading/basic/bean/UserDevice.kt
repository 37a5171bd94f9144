/*
 * Carries a device's push token, platform, model and identifiers as nullable strings.
 */
package com.dratavia.kidreading.basic.bean

data class UserDevice(var device_token: String?, var push_plat: String?, var phone_id: String?,
                      var model: String?, var version_name: String?, var device_id: String?)
