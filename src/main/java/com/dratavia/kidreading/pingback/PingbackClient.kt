package com.dratavia.kidreading.pingback

import com.dratavia.kidreading.basic.base.BaseApplication
import com.dratavia.kidreading.basic.bean.HttpEvent
import com.dratavia.kidreading.basic.log.Logger
import com.dratavia.kidreading.pingback.bean.HttpEventTrace
import com.dratavia.kidreading.pingback.bean.PayTrace
import com.google.gson.Gson
import org.greenrobot.eventbus.Subscribe
import org.json.JSONArray
import org.json.JSONObject

/**
 * Entry point of the pingback: the app hands its trace beans to PingbackTracker, which sends them
 * through the one PingbackManager.
 */
class PingbackClient {

    class PingbackTracker private constructor() {

        companion object {
            private const val TAG = "PingbackTracker"

            private val instance = PingbackTracker()

            @JvmStatic
            fun getInstance(): PingbackTracker = instance
        }

        @Volatile
        private var manager: PingbackManager? = null

        private val gson = Gson()

        @Synchronized
        fun init() {
            if (manager == null) {
                manager = PingbackManager(BaseApplication.getContext())
            }
        }

        fun onPrivacyAgreed() {
            manager?.startUploadTimer()
        }

        /**
         * Called by PingbackManager when the app returns from the background, after the session id
         * has been checked.
         */
        fun onForeground() {
            Logger.tag(TAG).debug("onForeground sid = ${getSessionId()}")
        }

        /**
         * A PayTrace is sent under its own action with its params as content; any other bean under
         * its class name in snake case without the Trace/Track suffix (ErrorLogTrace -> error_log),
         * with its fields as content.
         */
        fun track(trace: Any) {
            val manager = manager
            if (manager == null) {
                Logger.tag(TAG).warn("track before init, dropped: ${trace.javaClass.simpleName}")
                return
            }
            if (trace is PayTrace) {
                manager.traceEvent(trace.action, toJson(trace.params))
            } else {
                manager.traceEvent(actionOf(trace), toJson(trace))
            }
        }

        fun report(trace: Any) = track(trace)

        fun postBatch(targetUrl: String?, array: JSONArray?) {
            val manager = manager
            if (manager == null) {
                Logger.tag(TAG).warn("postBatch before init, dropped")
                return
            }
            manager.postBatch(targetUrl, array)
        }

        fun getSessionId(): String? = manager?.sessionId

        @Subscribe
        fun onHttpEvent(event: HttpEvent) {
            track(HttpEventTrace(event.url, event.totalTime, event.dnsTime, event.socketTime, event.tlsTime,
                    event.sendTime, event.respTime, event.respSize, event.state, event.errorCode, event.errorDetail))
        }

        private fun toJson(bean: Any?): JSONObject = if (bean == null) JSONObject() else JSONObject(gson.toJson(bean))

        private fun actionOf(trace: Any): String = trace.javaClass.simpleName
                .replace(Regex("(Trace|Track)$"), "")
                .replace(Regex("([a-z0-9])([A-Z])"), "$1_$2")
                .lowercase()
    }
}
