/*
 * Callback base for download events; every method has an empty default, so subclasses override
 * only what they need.
 */
package com.dratavia.tonic.download

import com.dratavia.kidreading.basic.bean.AssetModel

open class DownloadListener {
    open fun onStart() {}

    open fun onComplete() {}

    open fun onProgress(progress: Int, assetModel: AssetModel) {}

    open fun onResponse(assetModel: AssetModel, rspHeaders: Map<String, String>) {
    }

}
