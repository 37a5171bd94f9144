/*
 * Decides whether an asset's cached file can be served, returning the file only after every check
 * passes, and adds thin helpers for a cached-or-not test and for cache headers.
 */
package com.dratavia.tonic.download

import android.net.Uri
import android.text.TextUtils
import com.dratavia.kidreading.basic.bean.AssetModel
import com.dratavia.kidreading.basic.log.Logger
import com.dratavia.kidreading.pingback.PingbackClient
import com.dratavia.kidreading.pingback.bean.ErrorLogTrace
import com.dratavia.tonic.ResourceUtils
import com.dratavia.tonic.TonicDataHelper
import com.dratavia.tonic.TonicFileUtils
import com.dratavia.tonic.TonicUtils
import java.io.File
import java.io.FileInputStream

object CacheUtils {
/**
 * Looks up the stored copy in allResourceInDB when that map is given, or else in the database by
 * src. It returns null on an empty src, a missing record, an empty resource key, a missing or
 * empty file, a size mismatch, an md5 mismatch or a content hash mismatch.
 */
fun getCachedFile(asset: AssetModel, checkCache: Boolean = false, allResourceInDB: HashMap<AssetModel, AssetModel>? = null): File? {
    val src = asset.src
    if (TextUtils.isEmpty(src)) return null

    val localAssetModel = if (allResourceInDB != null) {
        allResourceInDB[asset] ?: return null
    } else {
        TonicDataHelper.getAssetBySrc(asset.src) ?: return null
    }

    if (TextUtils.isEmpty(ResourceUtils.getResourceKey(localAssetModel))) {
        Logger.tag("TonicDownloadCache").e("get resource data($src): resource data is empty.")
        return null
    }

    val path = TonicFileUtils.getResourcePath(ResourceUtils.getResourceKey(localAssetModel))
    val sourceFile = File(path)
    if (!sourceFile.exists() || sourceFile.length() <= 0) {
        Logger.tag("TonicDownloadCache").e("get resource data($src) error:cache data is null.")
        return null
    }

    // An expected size of 0 turns off the size check; any other value must equal the file length
    // exactly.
    if (ResourceUtils.getExpectedSize(asset) != 0L && ResourceUtils.getExpectedSize(asset) != sourceFile.length()) {
        Logger.tag("TonicDownloadCache").e("get resource data($src) error:verify html cache with size fail.")
        return null
    }

    // TextUtils.equals treats two null md5 values as equal, so an asset with no md5 on either side
    // passes here.
    if (!TextUtils.equals(asset.md5, localAssetModel.md5)) {
        Logger.tag("TonicDownloadCache").e("get resource data($src) error:verify html cache with sha1 fail.")
        return null
    }
    // The content check runs only when the asset has an md5 and its src parses to a URI with a
    // non-empty path. The file body is hashed, and the first eight characters must equal
    // asset.md5; for example, a body hash starting "a1b2c3d4" matches an asset md5 of "a1b2c3d4".
    // A hash shorter than eight characters is not compared.
    if (!asset.md5.isNullOrEmpty()) {
        val uri = Uri.parse(asset.src)
        uri.path?.let {
            if (it.isNotEmpty()) {
                val bodyMd5 = ResourceUtils.getBodyMd5(FileInputStream(sourceFile))
                bodyMd5?.let {
                    if (it.length >= 8 && asset.md5 != it.substring(0, 8)) {
                        Logger.tag("TonicDownloadCache").e("文件md5与asset md5不一致")
                        val trace = ErrorLogTrace(3, "文件md5与asset md5不一致 bodyMd5:$bodyMd5 bodyMd5_sub : ${bodyMd5.substring(0, 8)} asset:${ResourceUtils.describeAsset(asset)} localAsset:${ResourceUtils.describeAsset(localAssetModel)}")
                        PingbackClient.PingbackTracker.getInstance().track(trace)
                        //删除
                        TonicUtils.removeAsset(localAssetModel, true)
                        return null
                    }
                }
            }
        }
    }

    Logger.tag("TonicDownloadCache").i("get resource data($src) verify html cache with sha1 success.")
    return sourceFile
}

/**
 * Returns false without hashing when the database has no record for the src; otherwise it runs the
 * full getCachedFile checks with a database lookup.
 */
fun isCached(netAssetModel: AssetModel): Boolean {
    val localAssetModel = TonicDataHelper.getAssetBySrc(netAssetModel.src) ?: return false
    return getCachedFile(netAssetModel) != null
}

fun getCacheHeaders(assetModel: AssetModel): Map<String, String> {
    return TonicUtils.getCacheHeaders(assetModel)
}
}
