/*
 * Collects analytics events into TraceStore and uploads them from its own HandlerThread.
 * traceEvent, postEvent and postBatch stamp each event with user, device and session fields.
 * groupUpload, rerun every 5 seconds by groupUploadTask, drains TraceStore.pending(), groups
 * events by targetUrl and posts one JSON body per group. Foreground and background callbacks start
 * and cancel that timer and feed getSessionId, which adds up background time so dur leaves it out,
 * and starts a new session after a long background stay.
 */
package com.dratavia.kidreading.pingback

import android.os.Handler
import android.os.HandlerThread
import com.dratavia.kidreading.basic.UserSession
import com.dratavia.kidreading.basic.base.BaseApplication
import com.dratavia.kidreading.basic.bean.ConfigModel
import com.dratavia.kidreading.basic.config.ConfigManager
import com.dratavia.kidreading.basic.log.Logger
import com.dratavia.kidreading.basic.network.ApiServiceHolder
import com.dratavia.kidreading.basic.utils.AppUtils
import com.dratavia.kidreading.basic.utils.ChannelUtils
import com.dratavia.kidreading.basic.utils.DeviceUtils
import com.dratavia.kidreading.basic.utils.NetStatusUtils
import com.dratavia.kidreading.basic.utils.generateSessionId
import com.dratavia.kidreading.basic.utils.getPlatformType
import com.dratavia.kidreading.basic.utils.sp.SPTools
import com.dratavia.kidreading.pingback.bean.TraceModel
import com.dratavia.kidreading.pingback.event.SessionEvent
import com.tencent.mmkv.MMKV
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

class PingbackManager(private val application: BaseApplication) : BaseApplication.AppForegroundListener {

    val app: BaseApplication get() = application

    /**
     * Set by the getSessionId call in init, so it is non-null once the constructor returns;
     * volatile because it is read off the handler thread.
     */
    @Volatile
    internal var sessionId: String? = null
        private set

    /**
     * Zero means there is no background span still to count; onAppBackground sets it and
     * getSessionId consumes it and resets it.
     */
    @Volatile
    private var inBackgroundTime: Long = 0L

    /**
     * Sum of background spans in the current session; newSessionId resets it, and it is subtracted
     * from every dur.
     */
    private var appBackgroundDuration: Long = 0L

    private val tag = "TraceRuntime"

    private val platformType = getPlatformType(application)

    private val reporter = "app"

    /**
     * May be null, in which case buildCommonParams sends the literal string "null".
     */
    private var channel = ChannelUtils.getInstance().getChannel()

    var startTime = System.currentTimeMillis()
        private set

    private val disposables = CompositeDisposable()

    private val userAgent = AppUtils.generateUA()

    /**
     * Bound to the looper of the Ping_Back_Thread, so uploads and posted event building run one at
     * a time in post order.
     */
    @Volatile
    private var handler: Handler

    private var groupUploadTask: Runnable

    init {
        // 触发一次 sessionId 生成
        getSessionId()

        application.addAppForegroundListener(this)
        val handlerThread = HandlerThread("Ping_Back_Thread").apply { start() }
        handler = Handler(handlerThread.looper)
        // Reposts itself 5000 ms after each run, so uploads repeat until removeCallbacks drops the
        // pending post.
        groupUploadTask = object : Runnable {
            override fun run() {
                groupUpload()
                handler.postDelayed(this, 5000L)
            }
        }
    }

    /**
     * Adds the _ft suffix only when the firstInstall flag is set and no session exists yet,
     * clearing the flag so later sessions get plain ids; resets startTime and both background
     * counters so dur restarts at zero.
     */
    private fun newSessionId(): String {
        val id = if (MMKV.mmkvWithID(SPTools.App::class.java.simpleName).decodeBool("firstInstall") && sessionId == null) {
            SPTools.App.firstInstall = false
            "${generateSessionId()}_ft"
        } else generateSessionId()
        startTime = System.currentTimeMillis()
        appBackgroundDuration = 0L
        inBackgroundTime = 0L
        return id
    }

    private fun groupUpload() {
        try {
            // Uploads run on this thread, so the last tick's subscriptions have all ended.
            disposables.clear()
            if (!NetStatusUtils.isNetworkAvailable(application)) return
            val list = TraceStore.pending()
            if (list.isNotEmpty()) {
                // 按 targetUrl 分组上报
                val groupMap = HashMap<String, TraceGroup>()
                for (traceModel in list) {
                    // Removing the key keeps targetUrl out of the uploaded event; a missing key
                    // becomes "", and so does a null targetUrl from postBatch, since put with null
                    // removes the mapping.
                    val targetUrl = traceModel.pingback.remove("targetUrl") ?: ""
                    val traceGroup = groupMap.getOrPut(targetUrl.toString()) { TraceGroup() }
                    traceGroup.add(traceModel)
                }
                for (entry in groupMap) {
                    val targetUrl = entry.key
                    val traceGroup = entry.value
                    val content = JSONObject().apply { put("list", traceGroup.toJsonArray()) }
                    // The body has the form {"action":"group","content":{"list":[...]}}, with one
                    // body per targetUrl group.
                    val requestBody = RequestBody.create(MediaType.parse("application/json"), wrapGroup(content).toString())
                    // The "" group, holding events that had no targetUrl, goes to the configured
                    // reportUrl.
                    val url = if (targetUrl.isEmpty()) BaseApplication.getContext().urlConfig.reportUrl else targetUrl
                    ApiServiceHolder.getMainApi().uploadFile(url, requestBody)
                        .subscribe(PingbackUploadResult(entry), Consumer {
                            Logger.tag(tag).error(it, "groupUpload occur an error msg = " + it.message)
                            it.printStackTrace()
                        }).addTo(disposables)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.tag(tag).error(e, "groupUpload catch an error msg = " + e.message)
        }
    }

    /**
     * Cancels the pending tick and flushes once on the handler thread, so queued events are sent
     * when the app goes to the background.
     */
    override fun onAppBackground() {
        inBackgroundTime = System.currentTimeMillis()
        handler.removeCallbacks(groupUploadTask)
        handler.post { groupUpload() }
        Logger.tag(tag).debug("App 切换到后台了")
    }

    /**
     * getSessionId runs first so the background span is counted or the session is renewed before
     * uploads resume one second later.
     */
    override fun onAppForeground() {
        getSessionId()
        PingbackClient.PingbackTracker.getInstance().onForeground()
        handler.postDelayed(groupUploadTask, 1000)
        Logger.tag(tag).debug("App 切换到Foreground了")
    }

    override fun onAppTrimMemory(level: Int) {

    }

    override fun onAppLowMemory() {

    }

    override fun onAppDestroy() {

    }

    /**
     * dur is the foreground time in this session: with startTime 1000, t 61000 and
     * appBackgroundDuration 20000, dur is 40000.
     */
    private fun buildCommonParams(): JSONObject = JSONObject().apply {
        put("uuid", UserSession.getUuid())
        put("sid", UserSession.getSid())
        put("uid", UserSession.getUid())
        put("vip", UserSession.getVip())
        put("reg_days", UserSession.getRegDays())
        put("utype", UserSession.getUserType())
        if (UserSession.getWebVersion() != null) {
            put("web_ver", UserSession.getWebVersion())
        }
        put("ptype", platformType)
        put("reporter", reporter)
        put("channel", channel ?: "null")
        put("ua", userAgent)
        val t = System.currentTimeMillis()
        put("t", t)
        put("tz", DeviceUtils.getTimeZone())
        put("tzid", DeviceUtils.getTimeZoneId())
        put("dur", t - startTime - appBackgroundDuration)
    }

    /**
     * After 10 minutes in the background with the 1,800,000 ms default, 600000 is added to
     * appBackgroundDuration and the id stays. After 40 minutes a new id is made, SessionEvent(1)
     * is posted, and newSessionId zeroes appBackgroundDuration.
     */
    fun getSessionId(): String {
        var id = sessionId
        if (inBackgroundTime != 0L) {
            // 从后台回到前台时触发
            val duration = System.currentTimeMillis() - inBackgroundTime
            appBackgroundDuration += duration

            Logger.tag(tag).info("VVOO onAppForeground duration = $duration  appBackgroundDuration = $appBackgroundDuration " +
                    "inBackgroundTime = $inBackgroundTime")
            val config: ConfigModel? = ConfigManager.getInstance().getConfig()
            val sidExpireTime = config?.sid_expire_time ?: 30 * 60 * 1000 // default is 30min
            if (duration >= sidExpireTime) {
                id = newSessionId()
                EventBus.getDefault().post(SessionEvent(1))
            }
            inBackgroundTime = 0L
        }

        if (id == null) {
            id = newSessionId()
        }
        sessionId = id
        return id
    }

    /**
     * Builds the event on the caller's thread, unlike postEvent, so its t is the time of the call.
     */
    fun traceEvent(action: String, content: JSONObject) {
        val params = buildCommonParams()
        params.put("action", action)
        params.put("content", content)
        TraceStore.add(TraceModel(null, params))
    }


    private fun wrapGroup(group: JSONObject): JSONObject {
        return JSONObject().apply {
            put("action", "group")
            put("content", group)
        }
    }

    /**
     * Builds the event on the handler thread, so t and dur are taken when the post runs.
     */
    fun postEvent(action: String, content: JSONObject) {
        handler.post {
            val params = buildCommonParams()
            params.put("action", action)
            params.put("content", content)
            TraceStore.add(TraceModel(null, params))
        }
    }

    /**
     * Mutates the caller's JSON objects in place, skips entries that are not objects, and gives
     * the whole batch one dur value.
     */
    fun postBatch(targetUrl: String?, array: JSONArray?) {
        if (array == null || array.length() == 0) return
        handler.post {
            val size = array.length()
            val list = ArrayList<TraceModel>(size)
            val duration = System.currentTimeMillis() - startTime - appBackgroundDuration
            for (i in 0 until size) {
                val obj = array.optJSONObject(i) ?: continue
                obj.put("targetUrl", targetUrl)
                obj.put("uuid", UserSession.getUuid())
                obj.put("sid", UserSession.getSid())
                obj.put("dur", duration)
                obj.put("passBridge", 1)
                list += TraceModel(null, obj)
            }
            TraceStore.addAll(list)
        }
    }

    /**
     * The first upload runs after one second; then groupUploadTask keeps a 5 second cadence.
     */
    fun startUploadTimer() {
        handler.postDelayed(groupUploadTask, 1000)
    }
}
