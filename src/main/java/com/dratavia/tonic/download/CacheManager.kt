/*
 * Keeps the downloaded resource cache under a size cap by evicting at most one manifest per
 * updateCache call. updateCache always updates the record for the given manifest URL first. Only
 * if the resource directory is larger than MAX_SIZE does it choose a victim, using the manifest
 * index (manifest URL to its assets) and the manifest records in the database. removeManifest then
 * drops that manifest from the index and deletes from disk only the assets that no remaining
 * manifest lists. It also removes the database record, rewrites the "manifest_src" index file and
 * sends a pingback with sizes and elapsed time.
 */
package com.dratavia.tonic.download

import android.os.SystemClock
import com.google.gson.Gson
import com.dratavia.kidreading.basic.bean.AssetModel
import com.dratavia.kidreading.basic.bean.ManifestRecord
import com.dratavia.kidreading.basic.log.Logger
import com.dratavia.kidreading.pingback.PingbackClient
import com.dratavia.kidreading.pingback.bean.ManifestDeleteTrace
import com.dratavia.tonic.BuildConfig
import com.dratavia.tonic.TonicDataHelper
import com.dratavia.tonic.TonicEngine
import com.dratavia.tonic.TonicFileUtils
import com.dratavia.tonic.TonicUtils
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

internal object CacheManager {

    /**
     * Cap in bytes, chosen by build flavor: 200 MiB for "base" and 1 GiB for every other flavor.
     * It is lazy, so the flavor check runs once, on first use.
     */
    private val MAX_SIZE by lazy {
        if (BuildConfig.FLAVOR == "base") {
            209715200 //200M
        } else {
            1073741824 //1G
        }
    }
    /**
     * Eviction is skipped unless the index holds more than this many ordinary manifests, so one
     * eviction never leaves fewer than five.
     */
    private const val DELETE_MANIFEST_MIN_COUNT = 5
    /**
     * Together with the 14-day constant below, this gates the mixed path: total hits across all
     * records must reach 120, and the earliest insert must be more than 14 days old.
     */
    private const val SAFE_DELETE_HIT_COUNT_MIN = 120
    private const val SAFE_DELETE_TIME_MIN_COUNT = 14


    /**
     * The record update runs before the size check, so it counts even when nothing is evicted. The
     * size measured here is reused for logs and the pingback and is not measured again after a
     * removal.
     */
    fun updateCache(manifestUrl: String) {
        val updateCacheStart = SystemClock.uptimeMillis()
        val cacheSize = TonicFileUtils.getDirSize(TonicFileUtils.getTonicResourceDir())
        Logger.tag("CacheManager").d("updateCache cacheSize cacheSize = $cacheSize MAX_SIZE = ${MAX_SIZE}")
        //更新 manifest 记录
        TonicDataHelper.updateManifestRecord(manifestUrl)

        if (cacheSize > MAX_SIZE) {
            Logger.tag("CacheManager").d("updateCache cacheSize 大于 MAX_SIZE cacheSize = $cacheSize MAX_SIZE = $MAX_SIZE")
            //1.从数据库获取已下载的 manifest 记录
            val allManifestRecord = TonicDataHelper.getAllManifestRecord()
            if (allManifestRecord.isNullOrEmpty()) {
                Logger.tag("CacheManager")
                        .d("updateCache return allManifestRecord is isNullOrEmpty allManifestRecord size = ${allManifestRecord?.size}")
                return
            }

            val srcAssetManifest = TonicUtils.getSrcAssetIndex()
            var srcAssetManifestSize = srcAssetManifest.size
            // Leaves out the three special keys, which are not evictable manifests. For example, 8
            // keys including "initial-manifest.json" and "res-manifest.json" give 6, which passes
            // the check below, while 8 keys including all three give 5 and return.
            if (srcAssetManifest.containsKey("initial-manifest.json")) {
                srcAssetManifestSize--
            }
            if (srcAssetManifest.containsKey("res-manifest.json")) {
                srcAssetManifestSize--
            }
            if (srcAssetManifest.containsKey("config_url")) {
                srcAssetManifestSize--
            }

            if (srcAssetManifestSize <= DELETE_MANIFEST_MIN_COUNT) {
                Logger.tag("CacheManager")
                        .d("updateCache return srcAssetManifestSize <= DELETE_MANIFEST_MIN_COUNT srcAssetManifestSize = $srcAssetManifestSize DELETE_MANIFEST_MIN_COUNT = $DELETE_MANIFEST_MIN_COUNT")
                return
            }
            // 0 means "not yet set", so the first record always seeds it.
            var eldestInsertTime = 0L
            var eldestUpdateRecord: ManifestRecord? = null

            val allManifestRecordMap = HashMap<String, ManifestRecord>(allManifestRecord.size)
            var totalHitCount = 0
            // One pass builds a URL lookup, sums hit counts, and finds both the earliest insert
            // time and the record with the oldest lastUpdateTime.
            allManifestRecord.forEach { record ->
                allManifestRecordMap[record.url] = record
                totalHitCount += record.hitCount

                if (eldestInsertTime == 0L || record.insertTime < eldestInsertTime) {
                    eldestInsertTime = record.insertTime
                }
                if (eldestUpdateRecord == null || record.lastUpdateTime < eldestUpdateRecord!!.lastUpdateTime) {
                    eldestUpdateRecord = record
                }
            }
            Logger.tag("CacheManager").d("updateCache eldestInsertTime = $eldestInsertTime totalHitCount = $totalHitCount eldestUpdateRecord = $eldestUpdateRecord")
            //直接删除 updateTime 最小的那个
            if (srcAssetManifestSize == allManifestRecord.size) {
                if (eldestUpdateRecord != null) {
                    Logger.tag("CacheManager").d("updateCache remove 新处理方式 ")
                    removeManifest(eldestUpdateRecord!!.url, srcAssetManifest, TYPE_DELETE_ON_NEW, cacheSize, updateCacheStart)
                }
            } else {
                //满足条件时先删除 json 文件中未入库的记录，否则删除 DB 中 updateTime 最小的那个
                Logger.tag("CacheManager").d("updateCache 老处理方式 开始 研究是否删除")
                // Age of the oldest record in milliseconds, compared against 14 days converted to
                // milliseconds (1,209,600,000).
                val eldestInsertInterval = System.currentTimeMillis() - eldestInsertTime
                val minTime = TimeUnit.MILLISECONDS.convert(SAFE_DELETE_TIME_MIN_COUNT.toLong(), TimeUnit.DAYS) //14天
                if (totalHitCount >= SAFE_DELETE_HIT_COUNT_MIN && eldestInsertInterval > minTime) {//超过14天 并且总点读次数至少 120
                    Logger.tag("CacheManager").d("updateCache 老处理方式 满足删除条件 totalHitCount = $totalHitCount HIT_TOTAL_COUNT_LIMIT = $SAFE_DELETE_HIT_COUNT_MIN eldestInsertInterval = $eldestInsertInterval minTime = $minTime}")
                    var hasRemoved = false
                    //先删除 json 文件中的记录
                    for (entry in srcAssetManifest.entries) {
                        if (!(entry.key == "initial-manifest.json" || entry.key == "res-manifest.json" || entry.key == "config_url")) {
                            if (!allManifestRecordMap.containsKey(entry.key)) {
                                Logger.tag("CacheManager").d("updateCache remove 老处理方式 删除 json 文件 中的记录")
                                removeManifest(entry.key, srcAssetManifest, TYPE_DELETE_ON_SRC, cacheSize, updateCacheStart)
                                hasRemoved = true
                                break
                            }
                        }
                    }
                    // Falls back to the least recently updated database record only when no
                    // unrecorded index entry was found.
                    if (!hasRemoved && eldestUpdateRecord != null) {
                        Logger.tag("CacheManager").d("updateCache remove 老处理方式 删除 DB 中的记录")
                        removeManifest(eldestUpdateRecord!!.url, srcAssetManifest, TYPE_DELETE_ON_DB, cacheSize, updateCacheStart)
                    }

                } else {
                    Logger.tag("CacheManager").d("updateCache 不满足老处理方式 先不删除 totalHitCount = $totalHitCount HIT_TOTAL_COUNT_LIMIT = $SAFE_DELETE_HIT_COUNT_MIN eldestInsertInterval = $eldestInsertInterval minTime = $minTime")
                }
            }
        }
        Logger.tag("CacheManager")
                .d("updateCache cacheSize = $cacheSize cost = ${SystemClock.uptimeMillis() - updateCacheStart}")
    }

    /**
     * manifest 删除的源
     */
    private const val TYPE_DELETE_ON_DB = 3
    /**
     * Source codes sent in the pingback: 1 for the matching-counts path, 2 for an unrecorded index
     * entry, and 3 for the oldest database record.
     */
    private const val TYPE_DELETE_ON_SRC = 2
    private const val TYPE_DELETE_ON_NEW = 1

    /**
     * Changes the caller's srcAssetManifest in place, and the map left after removal is what gets
     * written back to disk. cacheSize and updateCacheStart are only passed through to the
     * pingback.
     */
    private fun removeManifest(manifestUrl: String, srcAssetManifest: HashMap<String, HashMap<String, AssetModel>>, type: Int, cacheSize: Long, updateCacheStart: Long) {
        Logger.tag("CacheManager").d("remove 要删除的 manifestUrl = $manifestUrl")
        val removedAssets = LinkedList<AssetModel>()
        val srcAssetManifestSizeBeforeRemove = srcAssetManifest.size
        //先从 manifestSrcModel 删除这组 Asset 记录
        val removedModelAssets = srcAssetManifest.remove(manifestUrl)
        // This is 0 when the URL is absent from the index, as for a database-only record. In that
        // case no files are deleted, but the record and the index file are still updated.
        val removedModelAssetsSize = removedModelAssets?.size ?: 0
        Logger.tag("CacheManager").d("remove 当前要删除的src asset size = ${removedModelAssets?.size}")
        var removedModelAssetsSizeForTrack = 0
        if (!(removedModelAssets.isNullOrEmpty())) {
            //先把剩下的 asset 拿出来
            val unDeleteManifestAssets = HashMap<String, AssetModel>()
            val inUseAssetMap = ConcurrentHashMap<String, AssetModel>()
            srcAssetManifest.entries.forEach {
                unDeleteManifestAssets.putAll(it.value)
                it.value.entries.forEach { mapIt ->
                    inUseAssetMap[mapIt.key.replaceFirst("https", "http")] = mapIt.value
                }
            }
            TonicEngine.getInstance().addTonicCacheAssetMapping(inUseAssetMap)

            val allAssetKeyMap = TonicDataHelper.getAllResourceMap()
            //只删除剩下的 manifest 不再引用的 asset
            removedModelAssets.entries.forEach {
                // An asset listed by both the removed manifest and a remaining one stays on disk.
                // Only unshared assets are resolved through the database map, which is keyed by
                // AssetModel, and deleted; those missing from the database are skipped.
                if (!unDeleteManifestAssets.containsKey(it.key)) {
                    val removeAsset = allAssetKeyMap[it.value]
                    removeAsset?.run {
                        removedAssets.add(this)
                    }
                }
            }
            // Number of files actually deleted, which can be smaller than removedModelAssetsSize.
            removedModelAssetsSizeForTrack = removedAssets.size
            Logger.tag("CacheManager").d("remove 磁盘资源文件 = $removedModelAssetsSizeForTrack")
            TonicUtils.removeAssets(removedAssets)
        }
        //从数据库中移除这条 manifest 记录
        TonicDataHelper.deleteManifestRecord(manifestUrl)

        // Serializes the whole remaining index with Gson and overwrites the "manifest_src" index
        // file, so the removal persists.
        val srcModelToJson = Gson().toJson(srcAssetManifest)

        TonicFileUtils.writeStringToFile(srcModelToJson, TonicFileUtils.getIndexFilePath("manifest_src"))
        Logger.tag("CacheManager").d("remove over")
        // Measured from the start of updateCache, so it covers the whole run and not just the
        // removal.
        val cost = SystemClock.uptimeMillis() - updateCacheStart
        PingbackClient.PingbackTracker.getInstance().track(ManifestDeleteTrace(manifestUrl, type, cacheSize, removedModelAssetsSize, removedModelAssetsSizeForTrack, srcAssetManifestSizeBeforeRemove, cost))
    }

}
