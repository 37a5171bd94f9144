/*
 * Checks what CacheUtils.getCachedFile needs before returning a stored asset's file: a saved row,
 * a file on disk, a matching size and a matching md5. One asset with body "abc" is probed with
 * altered copies, then its file is corrupted and finally emptied.
 */
package com.dratavia.tonic.download

import com.dratavia.kidreading.basic.bean.AssetModel
import com.dratavia.kidreading.pingback.PingbackClient
import com.dratavia.tonic.ResourceUtils
import com.dratavia.tonic.TonicDataHelper
import com.dratavia.tonic.TonicFileUtils
import com.dratavia.tonic.md5
import com.dratavia.tonic.traces
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CacheUtilsTest {
    @Test
    fun getCachedFileNeedsRowFileSizeAndMd5() {
        PingbackClient.PingbackTracker.getInstance().init()
        // md5 of "abc" in the 8-character form and size 3 match the file written next.
        val a = AssetModel("http://h/a.js", md5("abc".toByteArray()), 3, 5)
        fun copy(md5: String, size: Long) = AssetModel(a.src, md5, size, 5)
        val f = File(TonicFileUtils.getResourcePath(ResourceUtils.getRelativePath(a)))
        f.writeText("abc")
        // A file alone is not enough while no row is saved.
        assertNull(CacheUtils.getCachedFile(a))
        TonicDataHelper.saveAsset(a)
        assertEquals(f, CacheUtils.getCachedFile(a))
        // A repeated isCached call gives the same answer.
        assertTrue(CacheUtils.isCached(a) && CacheUtils.isCached(a))
        // A requested size of 0 is not compared; 4 fails against the 3-byte file.
        assertEquals(f, CacheUtils.getCachedFile(copy(a.md5, 0)))
        assertNull(CacheUtils.getCachedFile(copy(a.md5, 4)))
        // An empty requested md5 is no match.
        assertNull(CacheUtils.getCachedFile(copy("", 3)))
        assertNull(CacheUtils.getCachedFile(a, false, HashMap()))
        // Same size, other bytes: the md5 check fails, which deletes the file and the row and
        // queues one error_log trace of type 3.
        f.writeText("abd")
        assertNull(CacheUtils.getCachedFile(a))
        assertFalse(f.exists())
        assertNull(TonicDataHelper.getAssetBySrc(a.src))
        assertEquals(3, traces("error_log").single().getInt("type"))
        // An empty file with a fresh row is still not returned when the request gives size 0.
        f.writeText("")
        TonicDataHelper.saveAsset(a)
        assertNull(CacheUtils.getCachedFile(copy(a.md5, 0)))
    }
}
