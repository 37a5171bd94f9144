/*
 * Exercises the tonic database helper on its two record kinds: manifest records updated by URL,
 * and asset download records looked up by asset src.
 */
package com.dratavia.tonic

import com.dratavia.kidreading.basic.bean.AssetDownloadRecord
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TonicDataHelperTest {
    @Test
    fun manifestRecordCountsHitsKeepsInsertTimeAndRefreshesUpdateTime() {
        TonicDataHelper.updateManifestRecord("m")
        val t = TonicDataHelper.getAllManifestRecord()!!.single().insertTime
        // The 5 ms pause makes the second update's time strictly later than the insert time.
        Thread.sleep(5)
        TonicDataHelper.updateManifestRecord("m")
        val r = TonicDataHelper.getAllManifestRecord()!!.single()
        // A second update for the same URL raises hitCount from 1 to 2 and leaves insertTime as
        // first written.
        assertEquals(listOf(2L, t), listOf(r.hitCount.toLong(), r.insertTime))
        assertTrue(r.lastUpdateTime > t)
    }

    @Test
    fun downloadRecordIsKeptByAssetUntilDeleted() {
        val r = TonicDataHelper.insertAssetDownloadRecord(AssetDownloadRecord(null, "s", 0))!!
        r.startIndex = 7
        TonicDataHelper.updateAssetDownloadRecord(r)
        // The lookup by src returns the same id with offset 7, so update writes over the existing
        // row.
        assertEquals(listOf(r.id, 7L), TonicDataHelper.getAssetDownloadRecord("s")!!.run { listOf(id, startIndex) })
        TonicDataHelper.deleteAssetDownloadRecord(r)
        assertNull(TonicDataHelper.getAssetDownloadRecord("s"))
    }
}
