package com.dratavia.tonic

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.dratavia.kidreading.basic.dsbridge.DWebView
import com.dratavia.kidreading.basic.log.Logger
import com.dratavia.tonic.download.CacheUtils
import java.io.FileInputStream
import java.net.URLConnection

/**
 * Serves the bound web view's requests for cached assets from the cache; every other request goes
 * to the network.
 */
class TonicBridge {

    var webView: DWebView? = null
        private set

    fun bindWebView(webView: DWebView) {
        this.webView = webView
        webView.setRequestInterceptor(object : DWebView.RequestInterceptor {
            override fun intercept(request: WebResourceRequest): WebResourceResponse? = serveFromCache(request)
        })
    }

    fun destroy() {
        webView?.setRequestInterceptor(null)
        webView = null
    }

    private fun serveFromCache(request: WebResourceRequest): WebResourceResponse? {
        val url = request.url.toString()
        val asset = TonicEngine.getInstance().getMappedAsset(url) ?: return null
        val file = CacheUtils.getCachedFile(asset) ?: return null
        // The stored headers may be those of a ranged response: their lengths do not describe the
        // whole file served here.
        val headers = CacheUtils.getCacheHeaders(asset).filterKeys {
            !it.equals("Content-Length", true) && !it.equals("Content-Range", true) && !it.equals("Transfer-Encoding", true)
        }
        val contentType = headers.entries.firstOrNull { it.key.equals("Content-Type", true) }?.value
                ?: URLConnection.guessContentTypeFromName(request.url.path ?: "")
        val mimeType = contentType?.substringBefore(';')?.trim()
        val encoding = contentType?.substringAfter("charset=", "")?.trim()?.ifEmpty { null }
        Logger.tag("TonicBridge").d("serve $url from cache")
        return WebResourceResponse(mimeType, encoding, 200, "OK", headers, FileInputStream(file))
    }
}
