/*
 * Tests the eviction CacheManager.updateCache runs when the tonic resource dir is over its size
 * cap. cache() builds that state: a 201 MiB file, n manifests each owning one asset plus the
 * shared asset s, an index file mapping them, and manifest records of a chosen age written
 * straight through the app's DAO. Each test then updates m0 and checks the index, cached files,
 * records and manifest_delete traces.
 */
package com.dratavia.tonic.download

import com.dratavia.kidreading.basic.bean.AssetModel
import com.dratavia.kidreading.basic.bean.ManifestRecord
import com.dratavia.kidreading.basic.db.DaoSession
import com.dratavia.kidreading.pingback.PingbackClient
import com.dratavia.tonic.ResourceUtils
import com.dratavia.tonic.TonicDataHelper
import com.dratavia.tonic.TonicFileUtils
import com.dratavia.tonic.TonicUtils
import com.dratavia.tonic.traces
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
class CacheManagerTest {
    private fun asset(name: String) = AssetModel("http://h/$name", "", 0, 5)
    private fun cached(name: String) = CacheUtils.getCachedFile(asset(name)) != null
    private fun kept() = TonicUtils.getSrcAssetIndex().keys
    private val now = System.currentTimeMillis()
    // the app's own session, so that records can be given an age
    private val dao get() = (TonicDataHelper::class.java.getDeclaredField("daoSession").apply { isAccessible = true }.get(null) as DaoSession).manifestRecordDao
    /**
     * Ages are in ms: days * 86400000 before now, so 15 days is 1296000000 ms back; the last value
     * is now - 1000 + order, so a lower order means updated earlier.
     */
    private fun record(url: String, days: Long, hits: Int = 1, order: Int = 0) = dao.insertOrReplace(ManifestRecord(url, now - days * 86400000, hits, now - 1000 + order))
    /**
     * The trace's type tells which eviction path ran; the tests expect 1, 2 and 3.
     */
    private fun deleted(url: String, type: Int) = traces("manifest_delete").any { it.getString("url") == url && it.getInt("type") == type }

    /** Over the cap: manifests m0..m(n-1), each with its asset u<i> and the shared s; the first `recorded` have a record `days` old, m0 the least recently updated. */
    private fun cache(n: Int, recorded: Int, days: Long, vararg extra: String) {
        // The tracker is set up before any eviction can queue a trace.
        PingbackClient.PingbackTracker.getInstance().init()
        // 201 shl 20 is 201 MiB; setLength sizes the file without writing its bytes.
        RandomAccessFile(File(TonicFileUtils.getTonicResourceDir(), "big"), "rw").setLength(201L shl 20)
        val index = HashMap<String, Map<String, AssetModel>>()
        (0 until n).map { "u$it" }.plus("s").forEach {
            // Each asset gets a saved row and a file holding its own name.
            TonicDataHelper.saveAsset(asset(it))
            File(TonicFileUtils.getResourcePath(ResourceUtils.getRelativePath(asset(it)))).writeText(it)
        }
        for (i in 0 until n) {
            index["m$i"] = listOf("u$i", "s").associate { "http://h/$it" to asset(it) }
            if (i < recorded) record("m$i", days, order = i)
        }
        // Extra names enter the index with an empty asset map.
        extra.forEach { index[it] = emptyMap() }
        TonicFileUtils.writeStringToFile(Gson().toJson(index), TonicFileUtils.getIndexFilePath("manifest_src"))
    }

    @Test
    fun atOrUnderFiveManifestsBesidesBookkeepingNothingIsEvicted() {
        // Five manifests plus three extra names make 8 entries; none goes, even with m1 at 120
        // hits and 15 days.
        cache(5, 5, 15, "initial-manifest.json", "res-manifest.json", "config_url")
        record("m1", 15, 120)
        CacheManager.updateCache("m0")
        assertEquals(8, kept().size)
    }

    @Test
    fun everyManifestRecordedEvictsLeastRecentlyUpdatedKeepingSharedAssets() {
        cache(6, 6, 0)
        CacheManager.updateCache("m0")
        // m0 has the lowest order but is the manifest being updated, so m1 is the one evicted.
        assertEquals(setOf("m0", "m2", "m3", "m4", "m5"), kept())
        // s is still listed by kept manifests and stays; u1, listed only by m1, is removed.
        assertTrue(deleted("m1", 1) && cached("s") && cached("u0") && !cached("u1"))
        assertNull(TonicDataHelper.getAllManifestRecord()!!.find { it.url == "m1" })
    }

    @Test
    fun unrecordedManifestEvictedOnlyAfter120HitsAnd14Days() {
        // Seven manifests, six recorded 13 days ago; m6 has no record.
        cache(7, 6, 13)
        record("m1", 13, 120)
        CacheManager.updateCache("m0")
        record("m1", 13)
        record("m2", 15)
        // Neither m1's 120 hits at 13 days nor m2's 15 days with m1 back at 1 hit evicts anything.
        CacheManager.updateCache("m0")
        assertEquals(7, kept().size)
        record("m1", 13, 120)
        CacheManager.updateCache("m0")
        // With m1 at 120 hits and m2 at 15 days together, the unrecorded m6 goes with type 2.
        assertTrue(deleted("m6", 2) && !cached("u6") && "m6" !in kept())
    }

    @Test
    fun everyIndexedManifestRecordedButMoreRecordsEvictsEldestRecord() {
        cache(6, 6, 15)
        // A seventh record, for a URL in no index entry, makes records outnumber indexed
        // manifests; m1 then goes with type 3.
        record("gone", 15, 120, 100)
        CacheManager.updateCache("m0")
        assertTrue(deleted("m1", 3) && !cached("u1") && "m1" !in kept())
    }
}
