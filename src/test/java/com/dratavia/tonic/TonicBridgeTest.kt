/*
 * Checks how the main activity's WebViewClient answers resource requests from the tonic cache.
 * Each test starts a stub site and builds the activity so the engine fetches the manifest. It
 * waits for the download or its md5 check, then calls shouldInterceptRequest directly with a
 * minimal GET request from request().
 */
package com.dratavia.tonic

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.dratavia.KidReading.R
import com.dratavia.KidReading.TestHost
import com.dratavia.KidReading.bookbook.activity.MainWebViewActivity
import com.dratavia.kidreading.basic.bean.AssetModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TonicBridgeTest {
    /**
     * A bare subresource GET with no headers; only the URL varies between calls.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun servesCachedAssetFromDiskWithStoredHeadersElseNetwork() {
        val server = TestHost.start()
        server.site("/", "g.css" to 5)
        val web = Robolectric.buildActivity(MainWebViewActivity::class.java).setup().get().findViewById<WebView>(R.id.web_view)
        TestHost.await({ TonicDataHelper.getAllResourceMap().size == 1 }, 10000)
        // With the server stopped, a served body can only come from disk.
        server.stop()
        val client = shadowOf(web).webViewClient
        val r = client.shouldInterceptRequest(web, request(server.url() + "/g.css"))!!
        assertEquals("/* /g.css */", r.data.reader().readText())
        // The header comes from what was stored with the asset, spelled as stored.
        assertEquals("bytes", r.responseHeaders["Accept-ranges"])
        // A URL with no cached asset gets null, which leaves the request to the WebView's own
        // loading.
        assertNull(client.shouldInterceptRequest(web, request(server.url() + "/x.css")))
    }

    @Test
    fun assetFailingMd5IsDeletedReportedAndNotServed() {
        val server = TestHost.start()
        // b.css is listed with md5 00000000, so its downloaded bytes never match.
        server.site("/", "b.css" to 5, bad = "b.css")
        val web = Robolectric.buildActivity(MainWebViewActivity::class.java).setup().get().findViewById<WebView>(R.id.web_view)
        val src = server.url() + "/b.css"
        // Waits for a check_md5 trace naming this URL in the pending pingback store, since there
        // is no stored asset to wait for.
        TestHost.await({ traces("check_md5").any { it.getString("url") == src } }, 10000)
        assertFalse(File(TonicFileUtils.getResourcePath(ResourceUtils.getRelativePath(AssetModel(src, "", 0, 0)))).exists())
        assertNull(shadowOf(web).webViewClient.shouldInterceptRequest(web, request(src)))
    }
}
