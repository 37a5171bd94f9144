package com.dratavia.kidreading.pingback.bean

import org.json.JSONObject

/**
 *  一条待上报的埋点: id is given by TraceStore, pingback is the JSON that is uploaded
 * */
class TraceModel(val id: Long?, val pingback: JSONObject)
