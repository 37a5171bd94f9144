/*
 * Holds one asset's download state: headers, target path, an atomic attempt counter and its
 * listeners. The onProgress, onError and onFileReady bodies are empty.
 */
package com.dratavia.tonic.download

import com.dratavia.kidreading.basic.bean.AssetModel
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

class DownloadTask(val assetModel: AssetModel) {
    var headers: Map<String, String>? = null
    var path: String? = null
    val attempts = AtomicInteger(0)
    /**
     * A HashSet, so when TaskQueue merges listeners from duplicate tasks, an equal listener is not
     * added twice.
     */
    val listeners = hashSetOf<DownloadListener>()

    fun onProgress(progress: String?) {

    }

    fun onError(reason: String?) {

    }

    fun onFileReady(file: File?) {
    }
}
