/*
 * Drives the tonic resource downloader against a stub site. The first test seeds download records
 * and partial files as an interrupted download leaves them, starts the engine on the site, waits
 * until both assets are stored, then checks the Range headers and file contents. The second runs
 * one DownloadTask directly and records the order its listener hears.
 */
package com.dratavia.tonic

import com.dratavia.KidReading.TestHost
import com.dratavia.kidreading.basic.bean.AssetDownloadRecord
import com.dratavia.kidreading.basic.bean.AssetModel
import com.dratavia.tonic.download.DownloadListener
import com.dratavia.tonic.download.DownloadTask
import com.dratavia.tonic.download.ResourceDownloader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ResourceDownloaderTest {
    @Test
    fun cutOffDownloadResumesFromStoredOffsetOrRestartsWhenFileIsShort() {
        val server = TestHost.start()
        server.site("/r/", "a.js" to 5, "b.js" to 5)
        // as a cut-off download leaves them: 4 bytes on disk, offset 4 stored (a.js), 9 stored (b.js)
        val files = listOf("a.js" to 4L, "b.js" to 9L).map { (n, at) ->
            val src = server.url() + "/r/" + n
            // The record ties the asset's full URL to the stored start offset.
            TonicDataHelper.insertAssetDownloadRecord(AssetDownloadRecord(null, src, at))
            // The same 4 bytes go into both files, so a.js's offset 4 matches its file while b.js
            // claims 9 bytes it does not have.
            File(TonicFileUtils.getResourcePath(ResourceUtils.getRelativePath(AssetModel(src, "", 0, 0)))).apply { writeText("/* /") }
        }
        TonicEngine.getInstance().start(server.url() + "/r/", false)
        TestHost.await({ TonicDataHelper.getAllResourceMap().size == 2 }, 10000)
        // a.js resumes at 4; b.js first asks from 9, then restarts with bytes=0- because its file
        // is shorter than the stored offset.
        assertEquals(listOf("bytes=4-", "bytes=9-", "bytes=0-"), server.requests().filter { it.path.endsWith(".js") }.map { it.header("Range") })
        assertEquals(listOf("/* /r/a.js */", "/* /r/b.js */"), files.map { it.readText() })
        // A finished download leaves no resume record behind.
        assertNull(TonicDataHelper.getAssetDownloadRecord(server.url() + "/r/a.js"))
    }

    @Test
    fun listenersHearStartThenResultThenComplete() {
        val server = TestHost.start()
        server.site("/r/", "c.js" to 5)
        val events = mutableListOf<String>()
        val task = DownloadTask(AssetModel(server.url() + "/r/c.js", "", 0, 0)).apply { path = assetModel.src }
        task.listeners.add(object : DownloadListener() {
            override fun onStart() { events += "start" }
            override fun onComplete() { events += "complete" }
            override fun onResponse(assetModel: AssetModel, rspHeaders: Map<String, String>) { events += "response" }
        })
        // The events are checked right after start() with no wait, so the listener is called
        // before start() returns.
        ResourceDownloader(task).start()
        assertEquals(listOf("start", "response", "complete"), events)
    }
}
