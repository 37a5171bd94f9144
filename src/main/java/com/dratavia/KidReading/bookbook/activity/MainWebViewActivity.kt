/*
 * Hosts the app's main web view and runs its startup sequence. onCreate finishes the activity if
 * the launch intent has the brought-to-front flag. Otherwise it sets up the view, then either
 * continues at once or waits for agreement in the privacy dialog. Agreement starts the following
 * in order: the upgrade check, push registration, device and storage reports, the phone-permission
 * request, the device-id lookup and network monitoring. Push broadcasts reach mReceiver, which
 * updates the shared PushMemoryField values. The launch intent's URL or URI is resolved through
 * handleUri, and the result decides whether TonicEngine starts silently.
 */
package com.dratavia.KidReading.bookbook.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import com.kidosc.pushlibrary.PushMemoryField
import com.kidosc.pushlibrary.PushTargetManager
import com.kidosc.pushlibrary.handle.PushReceiverHandleManager
import com.kidosc.pushlibrary.model.PushTargetEnum
import com.kidosc.pushlibrary.model.ReceiverInfo
import com.dratavia.KidReading.R
import com.dratavia.KidReading.bookbook.dialog.PrivacyDialog
import com.dratavia.KidReading.bookbook.dialog.SizeWarningDialog
import com.dratavia.KidReading.bookbook.netmonitor.NetworkListeners.NetworkSpeedListener
import com.dratavia.KidReading.bookbook.netmonitor.NetworkListeners.PingResultListener
import com.dratavia.KidReading.bookbook.netmonitor.NetworkMonitor
import com.dratavia.KidReading.bookbook.push.PushReceiver
import com.dratavia.KidReading.bookbook.service.AppServices
import com.dratavia.KidReading.bookbook.upgrade.UpgradeDialog
import com.dratavia.KidReading.bookbook.utils.AppInstaller
import com.dratavia.KidReading.bookbook.utils.PermissionSettingsNavigator
import com.dratavia.appupdate.AppUpdateManager
import com.dratavia.kidreading.basic.base.BaseApplication
import com.dratavia.kidreading.basic.bean.AndroidVersionModel
import com.dratavia.kidreading.basic.bean.ConfigModel
import com.dratavia.kidreading.basic.log.Logger
import com.dratavia.kidreading.basic.UserSession
import com.dratavia.kidreading.basic.utils.AppUtils
import com.dratavia.kidreading.basic.utils.ChannelUtils
import com.dratavia.kidreading.basic.utils.DeviceInfoFetcher
import com.dratavia.kidreading.basic.utils.DeviceUtils
import com.dratavia.kidreading.basic.utils.FileUtils
import com.dratavia.kidreading.basic.utils.PermissionRequester
import com.dratavia.kidreading.basic.utils.PreferenceHelper
import com.dratavia.kidreading.basic.utils.sp.SPTools
import com.dratavia.kidreading.pingback.bean.AvailableSizeTrace
import com.dratavia.kidreading.pingback.bean.NetMonitorTrace
import com.dratavia.kidreading.pingback.bean.PushTrace
import com.dratavia.kidreading.pingback.bean.UserDeviceTrace
import com.dratavia.kidreading.pingback.PingbackClient.PingbackTracker
import com.dratavia.tonic.TonicBridge
import com.dratavia.tonic.TonicEngine
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainWebViewActivity : AbsWebViewActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_webview

    /**
     * Public so the nested upgrade callbacks can reach it through their activity reference when
     * logging.
     */
    val TAG = "MainWebViewActivity"

    /**
     * Bound to the web view in bindTonic and destroyed in onDestroy, so it lives exactly as long
     * as this activity.
     */
    private val tonicBridge = TonicBridge()

    private var mDisposable: Disposable? = null

    /**
     * Registered only in registerPush, which runs after privacy agreement. Every broadcast it
     * receives goes to handlePushBroadcast.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            handlePushBroadcast(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so the window is built with it.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)

        // A false return means checkLaunchFlags has already called finish(), so nothing else may
        // run.
        if (!checkLaunchFlags()) return

        PingbackTracker.getInstance().init()

        // The privacy dialog is skipped when a non-empty access_token is stored or when
        // privacyShowed is anything but false. Example: a fresh install with no token and
        // privacyShowed false reaches the dialog.
        if (!TextUtils.isEmpty(PreferenceHelper.get(BaseApplication.getContext(), "access_token", "").toString()) || SPTools.App.privacyShowed != false) {
            agreePrivacy()
            return
        }
        val privacyDialog = PrivacyDialog.create(this)
        privacyDialog.setCallback(object : PrivacyDialog.Callback {
            override fun onAgree() {
                // The flag is saved before initializing, so the next launch passes the check above
                // without showing the dialog again.
                SPTools.App.privacyShowed = true
                agreePrivacy()
            }

            override fun onDisagree() {

            }
        })
        privacyDialog.show()
    }

    /**
     * 被带到前台时直接结束，否则初始化界面
     */
    private fun checkLaunchFlags(): Boolean {
        // When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, this instance closes and the
        // caller stops before privacy handling and initialization.
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish()
            return false
        }
        // initView runs here, before the privacy check, so the view is set up whether or not the
        // user later agrees.
        initView()
        return true
    }

    /**
     * 隐私协议同意后执行的初始化步骤
     */
    private fun agreePrivacy() {
        // Order matters here. requestPhonePermission and fetchDeviceId both call reportToServer
        // with the shared phoneId and deviceId fields, so whichever finishes second sends both
        // values.
        upgrade()
        registerPush()
        reportDeviceInfo()
        checkAvailableSize()
        requestPhonePermission()
        fetchDeviceId()
        startNetMonitor()
        // Creating the record directory is file-system work, so it moves to the IO dispatcher
        // instead of the main thread.
        scope.launch {
            withContext(Dispatchers.IO) {
                val cacheDir = FileUtils.getAppRecordDir()
                FileUtils.createDir(cacheDir.absolutePath)
            }
        }
        PingbackTracker.getInstance().onPrivacyAgreed()
    }

    /**
     * 初始化升级组件并检测升级
     */
    private fun upgrade() {
        // The update manager has to be initialized before checkAppUpgrade runs in the coroutine
        // below.
        AppUpdateManager.getInstance().initialize(BaseApplication.getContext())
        scope.launch {
            checkAppUpgrade()
        }
    }

    /**
     * 极光推送需要手动通知本地token
     */
    private fun notifyJpushToken() {
        // Only the JPUSH type with a non-empty stored deviceToken has work to do. It wraps the
        // target and token in a ReceiverInfo and passes it to the handle manager. Every other SDK
        // type does nothing.
        val pushTargetEnum = PushTargetManager.getInstance().checkPushSDKType(BaseApplication.getContext())
        when (pushTargetEnum) {
            PushTargetEnum.JPUSH -> {
                if (!TextUtils.isEmpty(SPTools.App.deviceToken)) {
                    val info = ReceiverInfo()
                    info.setPushTarget(pushTargetEnum)
                    info.setDeviceToken(SPTools.App.deviceToken)
                    PushReceiverHandleManager.getInstance().onReceiveLocalTokenAndPlat(this, info)
                }
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //销毁tonic实例
        tonicBridge.destroy()
        AppServices.release()
        try {
            // unregisterReceiver throws if the receiver was never registered, which happens when
            // privacy was not agreed. The try block turns that case into a logged error.
            unregisterReceiver(mReceiver)
        } catch (e: Exception) {
            Logger.tag(TAG).error(e, "MainWebActivity onDestroy发生异常!")
        }
    }

    /**
     * 绑定 tonic
     */
    private fun bindTonic() {
        //绑定webview
        tonicBridge.bindWebView(webView)
        // The bridge is attached only after it holds the web view, so the engine never gets a
        // bridge without one.
        TonicEngine.getInstance().attach(tonicBridge)
    }

    /**
     * A new intent with a non-empty extra_web_url is loaded directly into the web view. Otherwise
     * it is routed through the push and data URI parsers, and the result of that routing is not
     * used here.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val url = intent.getStringExtra(EXTRA_WEB_URL)
        if (url == null || url.isEmpty()) {
            parseLaunchIntent(intent)
        } else {
            prepareWebView()
            webView.loadUrl(url)
        }
    }

    /**
     * The push_url extra is tried first. The intent's data URI is used only when the push path is
     * not handled. A null intent or any exception yields a fresh UriHandleResult.
     */
    private fun parseLaunchIntent(intent: Intent?): UriHandleResult {
        var result: UriHandleResult? = null
        try {
            if (intent != null) {
                //来自于推送
                result = parsePushUri(intent)
                if (!result.isHandled()) {
                    result = parseDataUri(intent)
                }
            }
        } catch (e: Exception) {
            Logger.tag(TAG).error(e, "performScheme occur an error msg = " + e.message)
            result = UriHandleResult()
        }
        // result stays null only when the intent was null and the try block skipped both parsers.
        return if (result == null) UriHandleResult() else result
    }

    /**
     * Only the string extra push_url counts as a push link. If it is missing, a fresh
     * UriHandleResult is returned and the data URI is tried next.
     */
    private fun parsePushUri(intent: Intent?): UriHandleResult {
        if (intent == null) return UriHandleResult()
        val deliveryUri = intent.getStringExtra("push_url")
                ?: return UriHandleResult()
        return handleUri(Uri.parse(deliveryUri))
    }

    private fun parseDataUri(intent: Intent?): UriHandleResult {
        if (intent == null) return UriHandleResult()
        val data = intent.data ?: return UriHandleResult()
        return handleUri(data)
    }


    /**
     * 加载首页
     */
    private fun loadInitialUrl() {
        // 读取启动参数构造启动路由；start() 带来的链接直接加载
        val webUrl = intent.getStringExtra(EXTRA_WEB_URL)
        // A URL passed through start() is handled directly. Without one, the activity's launch
        // intent goes through the push and data URI parsers.
        val result = if (webUrl.isNullOrEmpty()) parseLaunchIntent(this.intent) else handleUri(Uri.parse(webUrl))
        val url = BaseApplication.getContext().getUrlConfig().getInitialUrl()
        // The second argument works out to !handled || silent. Example: an unhandled launch gives
        // true, a handled silent link gives true, and a handled non-silent link gives false.
        TonicEngine.getInstance()
                .start(url, !result.isHandled() || result.isHandled() && result.isSilent())
    }

    override fun initWebView() {
        // The start time is recorded before the initial URL is resolved, so the engine's timing
        // covers the whole start.
        TonicEngine.getInstance().markStartTime(System.currentTimeMillis())
        // The engine starts with the initial URL before the base web view setup runs. bindTonic
        // runs last, once that setup is done.
        this.loadInitialUrl()
        super.initWebView()
        this.bindTonic()

    }

    override fun loadHomeOrFallback() {
        // With a user in the session, the base behavior applies. Without one, the engine restarts
        // on the initial URL with the flag set to true.
        if (UserSession.getInstance().getUser() != null) {
            super.loadHomeOrFallback()
        } else {
            TonicEngine.getInstance().start(BaseApplication.getContext().getUrlConfig().getInitialUrl(), true)
        }
    }

    override fun onWebLoadResult(success: Boolean, errorCode: String?) {
        // Only a successful load with no session user restarts the engine, this time with false.
        // Failed loads and errorCode are ignored.
        if (success && UserSession.getInstance().getUser() == null) {
            TonicEngine.getInstance().start(BaseApplication.getContext().getUrlConfig().getInitialUrl(), false)
        }
    }

    /**
     * A null URL is ignored. Otherwise the web view is prepared before loading, the same as in
     * onNewIntent.
     */
    override fun loadUrlIfPresent(url: String?) {
        if (url != null) {
            prepareWebView()
            webView.loadUrl(url)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * 请求配置
     */
    suspend fun getConfig(): ConfigModel? = withContext(Dispatchers.IO) {
        loadConfig()
    }

    /**
     * 检测升级
     */
    suspend fun checkAppUpgrade() {

        // xiaodu 版本不检查升级
        if ("base" == "xiaodu") return

        // The dialog appears only when the config has android_version with a non-empty
        // download_url and a non-empty latest. Any missing piece ends the check silently.
        val config = getConfig() ?: return
        val androidVersion = config.android_version
        if (androidVersion == null || TextUtils.isEmpty(androidVersion.download_url) || TextUtils.isEmpty(androidVersion.latest)) return
        showUpgradeDialog(androidVersion)
    }

    /**
     * 展示APP升级框
     * @param appVersionInfo 升级model
     */
    private fun showUpgradeDialog(appVersionInfo: AndroidVersionModel) {
        if ("base" == "xiaodu") {
            return
        }
        // The same dialog instance goes to the callback, which later calls download on it once
        // storage permission is granted.
        val dialog = UpgradeDialog()
        dialog.show(this, appVersionInfo, VersionUpgradeCallback(this, dialog))
    }

    /**
     * 请求电话权限
     */
    private fun requestPhonePermission() {
        // Both outcomes call AppServices.initialize, so services start whether or not
        // READ_PHONE_STATE is granted. Only the reported result, "accept" or "denied", differs.
        permissionHelper.request("", object : PermissionRequester.PermissionRequestCallback {
            override fun onStorageDenied(vararg permissions: String) {
                AppServices.initialize(application)
                reportPermissionResult(arrayOf(Manifest.permission.READ_PHONE_STATE), "denied")
            }

            override fun onStorageGranted(vararg permissions: String) {
                // phoneId is stored before reporting. deviceId may still be unset if fetchDeviceId
                // has not called back yet; that callback then reports again with both values.
                phoneId = DeviceUtils.getPhoneId(this@MainWebViewActivity)
                reportToServer(PushMemoryField.pushDeviceId, PushMemoryField.pushPlat, phoneId, DeviceUtils.getModel(), DeviceUtils.getVersionName(this@MainWebViewActivity), deviceId)
                AppServices.initialize(application)
                reportPermissionResult(arrayOf(Manifest.permission.READ_PHONE_STATE), "accept")
            }
        }, Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * 获取设备标识
     */
    private fun fetchDeviceId() {
        DeviceInfoFetcher(object : DeviceInfoFetcher.DeviceInfoCallback {
            override fun onResult(deviceId: String?, cpuSerial: String?, boardSerial: String?, isActivated: Boolean) {
                // A device id is kept and reported only when the fetcher reports the device as
                // activated. Otherwise the result is dropped.
                if (isActivated) {
                    this@MainWebViewActivity.deviceId = deviceId
                    reportToServer(PushMemoryField.pushDeviceId, PushMemoryField.pushPlat, phoneId, DeviceUtils.getModel(), DeviceUtils.getVersionName(this@MainWebViewActivity), this@MainWebViewActivity.deviceId)
                }
            }
        }).fetch(applicationContext)
    }

    /**
     * 初始化推送
     */
    private fun registerPush() {
        // Push login and token retrieval start before the receiver is registered. Broadcasts sent
        // before registration are not seen by mReceiver.
        PushTargetManager.getInstance().loginIn(this)
        PushTargetManager.getInstance().invokeDeviceToken()
        //注册广播
        registerReceiver(mReceiver, IntentFilter(PushReceiver.getBroadcastAction()))
        notifyJpushToken()
    }

    /**
     * Starts the upgrade chain: confirming the dialog runs the installer, the installer may ask
     * for storage permission, and a grant starts the download on the original dialog. Cancelling
     * does nothing.
     */
    private inner class VersionUpgradeCallback(private val activity: MainWebViewActivity, private val dialog: UpgradeDialog) : UpgradeDialog.UpgradeDialogListener {

        override fun onUpgradeCancelled() {
        }

        override fun onUpgradeConfirmed(appVersionInfo: AndroidVersionModel, isForcedUpdate: Boolean) {
            // The package name and the channel name from ChannelUtils are passed on. The callback
            // keeps the forced flag and the version model for later steps.
            AppInstaller.startUpgrade(activity, activity.packageName, ChannelUtils.getInstance().getName(), null, UpgradeDialogCallback(this, isForcedUpdate, appVersionInfo))
        }

        inner class UpgradeDialogCallback(private val callback: VersionUpgradeCallback, private val isForcedUpdate: Boolean, private val appVersionInfo: AndroidVersionModel) : AppInstaller.AppInstallListener {

            /**
             * Storage read and write permissions are requested with the local-storage rationale
             * string. The result goes to LocalStoragePermissionCallback.
             */
            override fun onStoragePermissionRequest() {
                callback.activity.permissionHelper.request(callback.activity.resources.getString(R.string.permission_local_storage_write_and_read),
                        LocalStoragePermissionCallback(this),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            }

            override fun onUpgradeDismissed() {
                // Dismissing a forced update closes this activity and exits the app, unless the
                // activity is already finishing or destroyed. A dismissed optional update does
                // nothing.
                if (!callback.activity.isFinishing && !callback.activity.isDestroyed && isForcedUpdate) {
                    callback.activity.finish()
                    AppUtils.exitApp()
                }
            }

            /**
             * callback.callback reaches the VersionUpgradeCallback, which holds both the activity
             * and the dialog used below.
             */
            inner class LocalStoragePermissionCallback(private val callback: UpgradeDialogCallback) : PermissionRequester.PermissionRequestCallback {
                override fun onStorageDenied(vararg permissions: String) {
                    Logger.tag(callback.callback.activity.TAG).warn("用户不同意本地存储权限信息 ~~~~~~~~ ")
                    // A denial shows the settings alert and keeps the forced flag, so a forced
                    // update can still exit the app from there.
                    callback.callback.activity.showPermissionDeniedAlert(callback.isForcedUpdate)
                    callback.callback.activity.reportPermissionResult(arrayOf(*permissions), "denied")
                }

                override fun onStorageGranted(vararg permissions: String) {
                    Logger.tag(callback.callback.activity.TAG).info("用户同意本地存储权限信息 ~~~~ ")
                    callback.callback.dialog.download(callback.callback.activity, callback.appVersionInfo, callback.isForcedUpdate)
                    callback.callback.activity.reportPermissionResult(arrayOf(*permissions), "accept")
                }
            }
        }
    }

    /**
     * Returns early once the activity is finishing or destroyed, so no fragment transaction runs
     * on a dead activity. isBlock is passed unchanged to SizeWarningDialog.
     */
    private fun showSizeDialog(isBlock: Boolean) {
        if (isFinishing || isDestroyed) return
        val appName = getString(R.string.app_name)
        val title = getString(R.string.dialog_block_size_not_enough_title)
        val content = String.format(getString(R.string.dialog_block_size_not_enough_content), appName)
        val button = getString(R.string.dialog_block_size_not_enough_close_app)
        SizeWarningDialog.show(supportFragmentManager, title, content, button, isBlock)
    }

    private fun handlePushBroadcast(intent: Intent?) {
        // The push library's ReceiverInfo arrives as a serializable extra under the key from
        // PushReceiver. type selects the branch, and unknown types are ignored.
        if (intent?.getSerializableExtra(PushReceiver.getExtraKey()) != null) {
            val receiverInfo = intent.getSerializableExtra(PushReceiver.getExtraKey()) as ReceiverInfo
            when (receiverInfo.type) {
                "com.kidosc.pushlibrary.ACTION_RECEIVE_INIT_RESULT" -> {
                    // pushPlat is stored as the PushTargetEnum ordinal in string form, not the 1/2
                    // codes that reportDeviceInfo uses.
                    PushMemoryField.pushPlat = receiverInfo.pushTarget.ordinal.toString()
                    Logger.tag(TAG).info("Remote PushMemoryField.pushPlat   :::  " + PushMemoryField.pushPlat)
                }
                "com.kidosc.pushlibrary.ACTION_RECEIVE_LOCAL_TOKEN_AND_PLAT" -> {
                    PushMemoryField.pushDeviceId = receiverInfo.deviceToken
                    PushMemoryField.pushPlat = receiverInfo.pushTarget.ordinal.toString()
                    Logger.tag(TAG).info("Local PushMemoryField.pushPlat   :::  " + PushMemoryField.pushPlat)
                    Logger.tag(TAG).info("Local PushMemoryField.pushDeviceId   :::  " + PushMemoryField.pushDeviceId)
                    // The token is bound to the server only when a non-empty access_token is
                    // stored. Otherwise it stays in PushMemoryField.
                    if (!TextUtils.isEmpty(
                                    PreferenceHelper.get(
                                            BaseApplication.getContext(),
                                            "access_token", ""
                                    ) as String?
                            )
                    ) {
                        //  具备上传该deviceToken条件，请上传
                        bindPushDevice(PushMemoryField.pushDeviceId, PushMemoryField.pushPlat)
                    }
                }
                "com.kidosc.pushlibrary.ACTION_RECEIVE_TOKEN_SET" -> {
                    PushMemoryField.pushDeviceId = receiverInfo.deviceToken
                    // The token is also persisted, so notifyJpushToken and reportDeviceInfo can
                    // read it on later launches.
                    SPTools.App.deviceToken = receiverInfo.deviceToken
                    Logger.tag(TAG).info("Remote PushMemoryField.pushDeviceId   :::  " + PushMemoryField.pushDeviceId)
                    if (!TextUtils.isEmpty(PreferenceHelper.get(BaseApplication.getContext(), "access_token", "") as String?)) {
                        bindPushDevice(PushMemoryField.pushDeviceId, PushMemoryField.pushPlat)
                    }
                }
                "com.kidosc.pushlibrary.ACTION_RECEIVE_NOTIFICATION" -> PingbackTracker.getInstance().track(PushTrace(receiverInfo.title))
                "com.kidosc.pushlibrary.ACTION_RECEIVE_NOTIFICATION_CLICK" -> if (PushMemoryField.pushPlat == PushTargetEnum.HUAWEI.ordinal.toString()) {
                    PingbackTracker.getInstance().track(PushTrace(receiverInfo.title))
                }
            }
        }
    }

    /**
     * Maps the push SDK to a platform code, 2 for HUAWEI, 1 for XIAOMI and 0 otherwise, and adds 1
     * or 0 for whether notifications are enabled. Example: Xiaomi with notifications off sends the
     * stored token, "1" and 0. Any exception is only logged.
     */
    private fun reportDeviceInfo() {
        try {
            val pushTargetEnum = PushTargetManager.getInstance().checkPushSDKType(BaseApplication.getContext())
            var pushPlat = 0
            when (pushTargetEnum) {
                PushTargetEnum.HUAWEI -> pushPlat = 2
                PushTargetEnum.XIAOMI -> pushPlat = 1
                else -> {
                }
            }
            val deviceToken = SPTools.App.deviceToken ?: ""
            PingbackTracker.getInstance().track(
                    UserDeviceTrace(
                            deviceToken,
                            pushPlat.toString(),
                            if (NotificationManagerCompat.from(BaseApplication.getContext()).areNotificationsEnabled()) 1 else 0
                    )
            )
        } catch (e: Exception) {
            Logger.tag(TAG).error(e, "发送用户设备信息错误,详情见: " + e.message)
        }
    }

    private fun showPermissionDeniedAlert(isForcedUpdate: Boolean) {
        // The positive button tries to open the permission settings page. A failure there is
        // logged, and a forced update then exits the app either way.
        val builder = AlertDialog.Builder(this).setTitle(getString(R.string.alert_permission_title))
                .setMessage(getString(R.string.guide_permission_message)).setPositiveButton(getString(R.string.open)
                ) { dialog, which ->
                    if (isFinishing || isDestroyed) return@setPositiveButton
                    try {
                        PermissionSettingsNavigator.open(this@MainWebViewActivity)
                    } catch (e: Exception) {
                        Logger.tag(TAG).error(e, "升级跳转权限设置页发生异常!")
                    }
                    if (isForcedUpdate) {
                        finish()
                        AppUtils.exitApp()
                    }
                }
        // Ignoring the prompt reports WRITE_EXTERNAL_STORAGE as denied and exits only for a forced
        // update. The alert is non-cancelable, so one of the two buttons must be pressed.
        builder.setNegativeButton(getString(R.string.ignore)) { dialog, which ->
            Logger.tag(TAG).info("showPermissionDeniedAlert->%s", "忽略存储权限")
            reportPermissionResult(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), "denied")
            if (!isFinishing && !isDestroyed && isForcedUpdate) {
                finish()
                AppUtils.exitApp()
            }
        }.setCancelable(false)
        builder.create().show()
    }

    /**
     * 检测可用内存大小
     */
    private fun checkAvailableSize() {
        // The check is posted to the decor view so it runs after the current frame work. It is
        // skipped when there is no window or decor view yet.
        if (window?.decorView == null) return
        window.decorView.post {
            val size = DeviceUtils.getAvailableSizeMb(this@MainWebViewActivity)
            // Free space from 101 to 200 MB shows a non-blocking warning only while the flag is
            // false, then sets the flag, so it appears once. Space of 100 MB or less shows the
            // blocking dialog on every launch. Example: 150 warns once, then 150 again does
            // nothing, and 80 blocks.
            if (SPTools.App.showAvailSize200 == false && size in APP_AVAILABLE_SIZE_100M + 1..APP_AVAILABLE_SIZE_200M) {
                SPTools.App.showAvailSize200 = true
                PingbackTracker.getInstance().track(AvailableSizeTrace(true, "${size}M", 1))
                showSizeDialog(false)
            } else if (size <= APP_AVAILABLE_SIZE_100M) {
                PingbackTracker.getInstance().track(AvailableSizeTrace(SPTools.App.showAvailSize200 ?: false, "${size}M", 0))
                showSizeDialog(true)
            }
        }
    }


    /**
     * 开始弱网检测
     */
    private fun startWeakNetworkMonitor() {
        // Each average speed is stored and then tracked together with the saved ping result. The
        // fastest-speed callback is ignored.
        NetworkMonitor.start(NetworkMonitor.TYPE_SPEED, speedListener = object : NetworkSpeedListener {
            override fun onAverageSpeed(averageSpeed: Double) {
                Logger.tag(TAG).info("弱网状态监听:   下载资源平均网速是  :::  " + averageSpeed + " KB/s")
                NetworkMonitor.setAverageSpeed(averageSpeed)
                PingbackTracker.getInstance().track(NetMonitorTrace(NetworkMonitor.getPingResult(), NetworkMonitor.getAverageSpeed()))
            }

            override fun onFastestSpeed(fastestSpeed: Double) {
            }
        })
    }

    /**
     * 开始Ping监测，得到结果后再检测网速
     */
    private fun startNetMonitor() {
        // The speed test starts only from the ping callback, so the ping result is already saved
        // when the speed trace is sent.
        NetworkMonitor.start(NetworkMonitor.TYPE_PING, object : PingResultListener {
            override fun onPingResult(pingResult: String) {
                Logger.tag(TAG).info("弱网状态监听:   Ping 目标地址的 result是   :::  $pingResult")
                NetworkMonitor.setPingResult(pingResult)
                startWeakNetworkMonitor()
            }
        })
    }

    companion object {

        /**
         * Free-space thresholds in MB, used as the boundaries in checkAvailableSize.
         */
        const val APP_AVAILABLE_SIZE_100M = 100
        const val APP_AVAILABLE_SIZE_200M = 200

        const val EXTRA_WEB_URL = "extra_web_url"

        /**
         * The flags clear the existing task, so a new instance handles the URL. The URL is then
         * read from extra_web_url by loadInitialUrl or onNewIntent.
         */
        fun start(from: Activity, url: String?) {
            val intent = Intent(from, MainWebViewActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra(EXTRA_WEB_URL, url)
            from.startActivity(intent)
        }
    }

}
