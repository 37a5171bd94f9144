package com.dratavia.kidreading.basic.bean

/**
 * The server's reply wrapper; code 0 is success.
 */
data class ResultModel<T>(var code: Int, var msg: String?, var data: T?)
