package com.dratavia.kidreading.pingback

import com.dratavia.kidreading.basic.log.Logger
import io.reactivex.functions.Consumer
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Result of one group's upload: on success its traces leave TraceStore, otherwise they stay
 * there for the next tick.
 */
class PingbackUploadResult(private val entry: Map.Entry<String, TraceGroup>) : Consumer<Response<ResponseBody>> {

    override fun accept(response: Response<ResponseBody>) {
        if (response.isSuccessful) {
            TraceStore.remove(entry.value.traces.mapNotNull { it.id })
        } else {
            Logger.tag("TraceRuntime").warn("upload to '${entry.key}' failed code = ${response.code()}, kept for retry")
        }
    }
}
