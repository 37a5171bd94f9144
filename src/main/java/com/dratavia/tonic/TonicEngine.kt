package com.dratavia.tonic

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dratavia.kidreading.basic.bean.AssetManifestModel
import com.dratavia.kidreading.basic.bean.AssetModel
import com.dratavia.kidreading.basic.log.Logger
import com.dratavia.kidreading.basic.network.ApiServiceHolder
import com.dratavia.tonic.download.CacheManager
import com.dratavia.tonic.download.CacheUtils
import com.dratavia.tonic.download.DownloadTask
import com.dratavia.tonic.download.ResourceDownloader
import com.dratavia.tonic.download.TaskQueue
import com.google.gson.Gson
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Offline resources of the pages: start(url) fetches the page's asset manifest, records it and
 * downloads the assets not cached yet, one at a time on the tonic thread; the attached bridge
 * serves the cached ones to the web view.
 */
class TonicEngine private constructor() {

    companion object {
        private const val TAG = "TonicEngine"
        private val INSTANCE by lazy { TonicEngine() }

        @JvmStatic
        fun getInstance(): TonicEngine = INSTANCE
    }

    class Environment(val context: Context)

    lateinit var environment: Environment
        private set

    private val compositeDisposable = CompositeDisposable()
    private val taskQueue = TaskQueue()
    // Manifest work, index writes and downloads all run here, in order.
    private val worker = Schedulers.from(Executors.newSingleThreadExecutor { r -> Thread(r, "tonic") })
    private val mainHandler = Handler(Looper.getMainLooper())
    // asset url (first "https" made "http", as CacheManager does) -> asset
    private val assetMapping = ConcurrentHashMap<String, AssetModel>()
    private var bridge: TonicBridge? = null
    private var pendingUrl: String? = null
    private var startTime = 0L

    fun init(context: Context) {
        environment = Environment(context.applicationContext)
        TonicDataHelper.init(context)
    }

    /**
     * Called on the main thread: a pending load posted by start() goes to this bridge's web view.
     */
    fun attach(bridge: TonicBridge) {
        this.bridge = bridge
        loadPendingUrl()
    }

    fun markStartTime(ms: Long) {
        startTime = ms
    }

    fun compositeDisposable(): CompositeDisposable = compositeDisposable

    fun addTonicCacheAssetMapping(map: Map<String, AssetModel>) {
        assetMapping.putAll(map)
    }

    /**
     * The asset a request url is mapped to, null when it is no known asset.
     */
    internal fun getMappedAsset(url: String): AssetModel? = assetMapping[url.replaceFirst("https", "http")]

    /**
     * Fetches the manifest of url's page and downloads its missing assets; with load, the url is
     * loaded in the attached bridge's web view (once one is attached).
     */
    fun start(url: String, load: Boolean) {
        if (load) {
            mainHandler.post {
                pendingUrl = url
                loadPendingUrl()
            }
        }
        val manifestUrl = try {
            HttpUrl.get(url).resolve("asset-manifest.json").toString()
        } catch (e: Exception) {
            Logger.tag(TAG).error(e, "start: bad url $url")
            return
        }
        ApiServiceHolder.getMainApi().fetchAssetManifest(manifestUrl)
                .subscribeOn(worker)
                .subscribe({ manifest -> onManifest(manifestUrl, manifest) }, { t ->
                    Logger.tag(TAG).error(t, "start: manifest $manifestUrl failed: ${t.message}")
                })
                .addTo(compositeDisposable)
    }

    private fun loadPendingUrl() {
        val url = pendingUrl ?: return
        val webView = bridge?.webView ?: return
        pendingUrl = null
        webView.loadUrl(url)
    }

    private fun onManifest(manifestUrl: String, manifest: AssetManifestModel) {
        val base = HttpUrl.get(manifestUrl)
        val assets = LinkedHashMap<String, AssetModel>()
        manifest.assets.orEmpty().filter { !it.src.isNullOrEmpty() }.forEach {
            it.src = base.resolve(it.src)?.toString() ?: it.src
            assets[it.src] = it
        }
        val index = TonicUtils.getSrcAssetIndex()
        index[manifestUrl] = HashMap(assets)
        TonicFileUtils.writeStringToFile(Gson().toJson(index), TonicFileUtils.getIndexFilePath("manifest_src"))
        CacheManager.updateCache(manifestUrl)

        val mapping = HashMap<String, AssetModel>()
        assets.forEach { (src, asset) -> mapping[src.replaceFirst("https", "http")] = asset }
        addTonicCacheAssetMapping(mapping)

        val allResourceInDB = TonicDataHelper.getAllResourceMap()
        val missing = assets.values.filter { CacheUtils.getCachedFile(it, false, allResourceInDB) == null }
        missing.forEach { taskQueue.enqueue(DownloadTask(it).apply { path = it.src }) }
        // The queue takes its newest hint first: hand them in reverse so the manifest's order is kept.
        missing.groupBy { it.priority ?: 5 }.forEach { (priority, list) -> taskQueue.addAssets(priority, list.asReversed()) }
        Logger.tag(TAG).i("manifest $manifestUrl: ${assets.size} assets, ${missing.size} to download, ${System.currentTimeMillis() - startTime} ms since start")

        while (true) {
            val task = taskQueue.dequeue() ?: break
            ResourceDownloader(task).start()
        }
    }
}
