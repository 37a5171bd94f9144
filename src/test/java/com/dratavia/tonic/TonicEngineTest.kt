/*
 * Holds the helpers the tonic tests share and the engine's end-to-end test. site() serves assets
 * and an asset-manifest.json describing them, traces() reads queued pingback contents of one
 * action, and gets() lists requested paths. The test opens the main activity twice on one site:
 * the first run loads the page and downloads every asset, the second must only count a manifest
 * hit.
 */
package com.dratavia.tonic

import android.webkit.WebView
import com.dratavia.KidReading.R
import com.dratavia.KidReading.TestHost
import com.dratavia.KidReading.bookbook.activity.MainWebViewActivity
import com.dratavia.kidreading.pingback.TraceStore
import com.dratavia.tonic.download.CacheUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File
import java.security.MessageDigest

/**
 * Lowercase hex MD5 cut to its first 8 characters, the form written into the manifest's md5 field.
 */
fun md5(b: ByteArray) = MessageDigest.getInstance("MD5").digest(b).joinToString("") { "%02x".format(it) }.take(8)

/** Puts the named assets (name to priority) and their manifest under dir; the one named bad gets a wrong md5. */
fun StubServer.site(dir: String, vararg assets: Pair<String, Int>, bad: String = "") {
    val list = assets.map { (n, p) ->
        val b = "/* $dir$n */".toByteArray()
        putFile(dir + n, b, "text/css")
        """{"src":"$n","md5":"${if (n == bad) "00000000" else md5(b)}","size":${b.size},"priority":$p}"""
    }
    // Asset src values in the manifest are relative to dir.
    putFile(dir + "asset-manifest.json", """{"assets":[${list.joinToString(",")}]}""".toByteArray(), "application/json")
}

/**
 * Reads entries still pending in TraceStore, so a trace can be seen before any upload happens.
 */
fun traces(action: String) = TraceStore.pending().map { it.pingback }.filter { it.getString("action") == action }.map { it.getJSONObject("content") }

fun StubServer.gets(suffix: String) = requests().map { it.path }.filter { it.endsWith(suffix) }

@RunWith(RobolectricTestRunner::class)
class TonicEngineTest {
    @Test
    fun startLoadsPageAndDownloadsMissingAssetsByPriorityOnce() {
        val server = TestHost.start()
        // Four assets with priorities -5, 0, 5 and 10, listed in rising order.
        server.site("/", "p.js" to -5, "l.js" to 0, "n.js" to 5, "h.js" to 10)
        val first = Robolectric.buildActivity(MainWebViewActivity::class.java).setup()
        TestHost.idle()
        assertEquals(server.url() + "/", shadowOf(first.get().findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        TestHost.await({ TonicDataHelper.getAllResourceMap().size == 4 }, 10000)
        // Downloads came highest priority first, 10 down to -5, not in manifest order.
        assertEquals(listOf("/h.js", "/n.js", "/l.js", "/p.js"), server.gets(".js"))
        val manifest = server.url() + "/asset-manifest.json"
        // The in-memory index maps the manifest URL to its four assets.
        assertEquals(4, TonicUtils.getSrcAssetIndex()[manifest]!!.size)
        assertEquals(manifest, TonicDataHelper.getAllManifestRecord()!!.single().url)
        TonicDataHelper.getAllResourceMap().keys.forEach {
            // Each stored asset passes the cache check and also has a file at its Hd path.
            assertTrue(CacheUtils.getCachedFile(it) != null && File(TonicFileUtils.getHdFilePath(ResourceUtils.getRelativePath(it))).exists())
        }

        // The first activity is torn down before a second one starts on the same storage.
        first.pause().stop().destroy()
        Robolectric.buildActivity(MainWebViewActivity::class.java).setup()
        TestHost.await({ TonicDataHelper.getAllManifestRecord()!!.single().hitCount == 2 }, 10000)
        // The 300 ms pause leaves time for any stray download to reach the server before counting.
        Thread.sleep(300)
        // Still four .js GETs: cached assets were not fetched again on the second start.
        assertEquals(4, server.gets(".js").size)
    }
}
