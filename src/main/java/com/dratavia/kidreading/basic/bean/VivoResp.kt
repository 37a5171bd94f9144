/*
 * Holds an order reply's fields, including amount, notify URL and signature, as nullable strings.
 */
package com.dratavia.kidreading.basic.bean

data class VivoResp(var appId: String?, var cpOrderNumber: String?, var extInfo: String?, var notifyUrl: String?,
                    var orderAmount: String?, var orderDesc: String?, var orderTitle: String?, var signature: String?)
