package com.dratavia.tonic

import com.dratavia.kidreading.basic.bean.AssetModel
import com.dratavia.kidreading.basic.log.Logger
import okhttp3.Headers
import java.io.InputStream
import java.security.MessageDigest

object ResourceUtils {

    /**
     * The asset's identity: its src URL ("" when it has none).
     */
    fun getAssetSrc(assetModel: AssetModel): String = assetModel.src ?: ""

    /**
     * File name of the asset under TonicResource: the md5 hex of its src, "" when it has no src.
     */
    fun getResourceKey(assetModel: AssetModel): String {
        val src = getAssetSrc(assetModel)
        return if (src.isEmpty()) "" else md5Hex(src.byteInputStream()) ?: ""
    }

    /**
     * The name a download writes under; the same one getCachedFile reads.
     */
    fun getRelativePath(assetModel: AssetModel): String = getResourceKey(assetModel)

    fun getExpectedSize(assetModel: AssetModel): Long = assetModel.size

    /**
     * Lower-case md5 hex of the stream's bytes (the stream is closed), null when it cannot be read.
     */
    fun getBodyMd5(ins: InputStream): String? = md5Hex(ins)

    fun calculateMd5(ins: InputStream): String? = md5Hex(ins)

    fun describeAsset(assetModel: AssetModel): String = assetModel.toString()

    /**
     * Response headers as name -> value; a repeated name keeps its last value.
     */
    fun extractHeaders(headers: Headers): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        for (i in 0 until headers.size()) {
            map[headers.name(i)] = headers.value(i)
        }
        return map
    }

    private fun md5Hex(ins: InputStream): String? {
        return try {
            ins.use {
                val digest = MessageDigest.getInstance("MD5")
                val buf = ByteArray(1024 * 16)
                var len = it.read(buf)
                while (len != -1) {
                    digest.update(buf, 0, len)
                    len = it.read(buf)
                }
                digest.digest().joinToString("") { b -> "%02x".format(b) }
            }
        } catch (t: Throwable) {
            Logger.tag("ResourceUtils").error(t, "md5 error: ${t.message}")
            null
        }
    }
}
