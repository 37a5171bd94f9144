/*
 * Downloads one task's resource with an HTTP byte-range request, so an interrupted download
 * resumes where its stored record says it stopped. start builds an Rx chain that loads or creates
 * the AssetDownloadRecord for the asset's src and requests bytes from its startIndex onward.
 * writeResponse then writes the body, checks the md5 prefix and saves the headers as JSON.
 * writeBodyToFile saves the new startIndex after every buffer and deletes the record once the body
 * is complete. Listeners get onStart once, then either onResponse or onProgress(-2), each followed
 * by onComplete.
 */
package com.dratavia.tonic.download

import com.google.gson.Gson
import com.dratavia.kidreading.basic.bean.AssetDownloadRecord
import com.dratavia.kidreading.basic.bean.AssetModel
import com.dratavia.kidreading.basic.log.Logger
import com.dratavia.kidreading.basic.network.ApiServiceHolder
import com.dratavia.kidreading.basic.network2.RetryStrategy
import com.dratavia.kidreading.pingback.PingbackClient
import com.dratavia.kidreading.pingback.bean.CheckMD5Track
import com.dratavia.tonic.ResourceUtils
import com.dratavia.tonic.TonicDataHelper
import com.dratavia.tonic.TonicEngine
import com.dratavia.tonic.TonicFileUtils
import com.dratavia.tonic.TonicUtils
import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.File
import java.io.FileInputStream
import java.io.RandomAccessFile

/**
 * Resource downloader.
 */
class ResourceDownloader(private val task: DownloadTask) {

    /**
     * Never reset, so listeners get onStart at most once per instance, across all retries.
     */
    private var started = false

    /**
     * Download resource from remote service.
     */
    fun start() {
        // Taken before any work, so costTime covers the record lookup, every retry and the file
        // writes.
        val startTime = System.currentTimeMillis()
        // With no path, start returns without notifying any listener.
        val url = task.path ?: return

        val engine = TonicEngine.getInstance()
        // Passed to retry below as its predicate, and its attemptCount is copied into
        // assetModel.retry for every outcome.
        val retryStrategy = RetryStrategy(3)
        val assetModel = task.assetModel

        // Set in flatMap, so doOnNext can hand writeResponse the same record that supplied the
        // range start.
        var assetDownloadRecord: AssetDownloadRecord? = null

        val disposable = Observable.create<AssetDownloadRecord> { subscriber ->
            try {
                val src = ResourceUtils.getAssetSrc(assetModel)
                // A src with no saved record gets a new record starting at byte 0, and the record
                // returned by the insert is the one emitted.
                var assetDownloadRecord = TonicDataHelper.getAssetDownloadRecord(src)
                if (assetDownloadRecord == null) {
                    assetDownloadRecord = AssetDownloadRecord(null, src, 0L)
                    assetDownloadRecord = TonicDataHelper.insertAssetDownloadRecord(assetDownloadRecord)
                }

                // A null after the insert becomes an error, which retry may resubscribe.
                if (assetDownloadRecord != null) {
                    subscriber.onNext(assetDownloadRecord)
                    subscriber.onComplete()
                } else {
                    subscriber.onError(IllegalStateException("AssetDownloadRecord 不能是空"))
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }.flatMap { record ->
            assetDownloadRecord = record
            // For example, a record at 40960 sends bytes=40960-, asking only for the rest of the
            // file.
            val startIndex = record.startIndex
            // resume the download from the last written byte
            ApiServiceHolder.getRangeDownloadApi().downloadRange(url, "bytes=$startIndex-")
        }.doOnSubscribe {
            // retry() resubscribes the whole chain, so this runs again on each attempt; the
            // started flag keeps the listeners' onStart to a single call for the whole
            // download.
            if (!started) {
                notifyStart()
                started = true
            }
        }.doOnNext { responseResult ->
            val headerMap = ResourceUtils.extractHeaders(responseResult.headers())
            // A stored copy of this src is dropped before the body is written over its file.
            TonicDataHelper.getAssetBySrc(assetModel.src)?.let { TonicUtils.removeAsset(it, true) }
            // The !! holds because flatMap sets the record before any response reaches doOnNext.
            val result = writeResponse(url, assetModel, responseResult, headerMap, assetDownloadRecord!!)
            // Outcomes 0 and 1 end the download through notifyResult. Outcomes 2, 3 and 4 throw,
            // so retry restarts the chain from the record lookup, which resumes from the saved
            // startIndex.
            when (result) {
                0 -> {
                    TonicDataHelper.saveAsset(assetModel)
                    assetModel.costTime = System.currentTimeMillis() - startTime
                    assetModel.retry = retryStrategy.attemptCount
                    notifyResult(assetModel, headerMap)
                    this.task.attempts.set(4)
                    Logger.forTag(DownloadLog.tag).info("writeServiceResponse success retryCount = ${retryStrategy.attemptCount} url = $assetModel")
                }
                // A mismatch still reaches listeners through onResponse, but the file is already
                // deleted and the model is not saved.
                1 -> {
                    Logger.forTag(DownloadLog.tag).info("writeServiceResponse md5校验错误! retryCount = ${retryStrategy.attemptCount} url = $assetModel")
                    assetModel.costTime = System.currentTimeMillis() - startTime
                    assetModel.retry = retryStrategy.attemptCount
                    notifyResult(assetModel, headerMap)
                    this.task.attempts.set(-4)
                }
                2 -> {
                    throw IllegalAccessException("writeServiceResponse error: write resource file fail." +
                            "retryCount = ${retryStrategy.attemptCount} url = $assetModel")
                }
                3 -> {
                    throw IllegalAccessException("writeServiceResponse error: write resource header fail." +
                            "retryCount = ${retryStrategy.attemptCount}")
                }
                4 -> {
                    throw IllegalStateException("writeServiceResponse error: response.body() is null = ${retryStrategy.attemptCount} url = $assetModel")
                }
            }
        }.retry(3, retryStrategy).subscribe({
        }, { throwable ->
            Logger.forTag(DownloadLog.tag).error(throwable, "writeServiceResponse throw ERROR msg = ${throwable.message}  retryCount = ${retryStrategy.attemptCount} url = $assetModel")
            // Reached once retry stops resubscribing; listeners see onProgress with status -2 and
            // then onComplete.
            assetModel.costTime = System.currentTimeMillis() - startTime
            assetModel.retry = retryStrategy.attemptCount
            notifyFailed(-2, assetModel)
            this.task.attempts.set(3)
        })
        // Added to the engine's composite disposable, so disposing that container stops this
        // download.
        disposable.addTo(engine.compositeDisposable())
    }

    private fun notifyStart() {
        task.listeners.forEach { it.onStart() }
    }

    private fun notifyEnd() {
        task.listeners.forEach { it.onComplete() }
    }

    /**
     * Listeners get onComplete after the result.
     */
    private fun notifyResult(model: AssetModel, headers: Map<String, String>) {
        task.listeners.forEach { it.onResponse(model, headers) }
        notifyEnd()
    }

    /**
     * Failure is reported through onProgress with the status code, followed by onComplete.
     */
    private fun notifyFailed(status: Int, model: AssetModel) {
        task.listeners.forEach { it.onProgress(status, model) }
        notifyEnd()
    }

    /**
     * Returns 0 on success, 1 on md5 mismatch, 2 if the resource file could not be written,
     * 3 if the header file could not be written and 4 if the response has no body.
     */
    private fun writeResponse(url: String, assetModel: AssetModel, response: Response<ResponseBody>,
                                headerMap: Map<String, String>, assetDownloadRecord: AssetDownloadRecord): Int {
        val relativePath = ResourceUtils.getRelativePath(assetModel)
        // A missing body deletes the record, so the next attempt asks for the file from byte 0.
        val body = response.body() ?: run {
            TonicDataHelper.deleteAssetDownloadRecord(assetDownloadRecord)
            return 4
        }

        val resPath = TonicFileUtils.getResourcePath(relativePath)
        // An IllegalStateException from a length mismatch is not caught here; it leaves doOnNext
        // and goes straight to retry.
        val success = writeBodyToFile(body, resPath, assetModel, assetDownloadRecord)
        if (!success) return 2

        val assetMd5 = assetModel.md5
        val resAssetFile = File(resPath)

        // An asset with no md5 skips the check and goes straight to the headers.
        val emptyMd5 = assetMd5.isNullOrEmpty()
        if (!emptyMd5 && resAssetFile.exists()) {
            val bodyMd5 = ResourceUtils.calculateMd5(FileInputStream(resAssetFile))
            // Only the first 8 characters are compared, so a null digest or one shorter than 8
            // counts as a mismatch.
            if (bodyMd5 == null || bodyMd5.length < 8) {
                Logger.forTag(DownloadLog.tag).warn("saveResourceFiles 文件md5校验失败 body md5无效 assetMd5 = $assetMd5  bodyMd5 = $bodyMd5 assetModel = $assetModel")
                val track = CheckMD5Track(url, bodyMd5 ?: "", assetMd5)
                PingbackClient.PingbackTracker.getInstance().report(track)
                resAssetFile.delete()
                return 1
            }
            // For example, a digest starting 3f2a9c1b gives the prefix 3f2a9c1b, which must equal
            // assetModel.md5 exactly.
            val bodyMd5Prefix = bodyMd5.substring(0, 8)
            if (assetMd5 != bodyMd5Prefix) {
                Logger.forTag(DownloadLog.tag).warn("saveResourceFiles 文件md5校验失败 assetMd5 = $assetMd5  bodyMd5 = $bodyMd5 assetModel = $assetModel")
                val track = CheckMD5Track(url, bodyMd5Prefix, assetMd5)
                PingbackClient.PingbackTracker.getInstance().report(track)
                resAssetFile.delete()
                return 1
            }
        }

        // An empty header map writes no hd file and still returns 0.
        if (headerMap.isNotEmpty()) {
            val json = Gson().toJson(headerMap)
            val hdPath = TonicFileUtils.getHdFilePath(relativePath)
            val written = TonicFileUtils.writeStringToFile(json, hdPath)
            if (!written) return 3
        }
        return 0
    }

    /**
     * Returns true only after the stream reaches its end; a file that cannot be created, or a
     * caught Error, returns false.
     */
    private fun writeBodyToFile(body: ResponseBody, path: String, assetModel: AssetModel, assetDownloadRecord: AssetDownloadRecord): Boolean {
        val resourceFile = File(path)
        val ins = body.byteStream()
        var assetResFile: RandomAccessFile? = null
        try {
            if (!resourceFile.exists()) {
                val created = resourceFile.createNewFile()
                if (!created) {
                    Logger.forTag(DownloadLog.tag).warn("writeServiceResponse: file create fail assetModel = $assetModel")
                    return false
                }
            }
            // In rwd mode each content write goes to the device synchronously, so the file holds
            // the bytes before the matching startIndex is saved.
            assetResFile = RandomAccessFile(resourceFile, "rwd")
            val startIndex = assetDownloadRecord.startIndex
            var continueIndex = 0L
            if (startIndex != 0L) {
                val length = assetResFile.length()
                // If the file is at least startIndex long, writing resumes at that offset. A
                // shorter file means the file and the record disagree, so both are deleted and the
                // next attempt starts from 0.
                if (length >= startIndex) {
                    assetResFile.seek(startIndex)
                } else {
                    resourceFile.delete()
                    TonicDataHelper.deleteAssetDownloadRecord(assetDownloadRecord)
                    throw IllegalStateException("startIndex 和 文件的长度不一致：startIndex = $startIndex length = ${assetResFile.length()}")
                }
            }
            // Reads 16 KB at a time and saves the end offset after each chunk; for example,
            // startIndex 1000 plus two full reads saves 33768.
            val buffer = ByteArray(16384)
            var read: Int
            while (ins.read(buffer).also { read = it } != -1) {
                assetResFile.write(buffer, 0, read)
                continueIndex += read
                assetDownloadRecord.startIndex = startIndex + continueIndex
                TonicDataHelper.updateAssetDownloadRecord(assetDownloadRecord)
            }
            // A finished write removes the record, so a later download of the same src starts at
            // 0.
            TonicDataHelper.deleteAssetDownloadRecord(assetDownloadRecord)
            return true
        } catch (error: Error) {
            Logger.forTag(DownloadLog.tag).error(error, "writeServiceResponse error:(${resourceFile.absolutePath})  msg = ${error.message} assetModel = $assetModel")
        } finally {
            // A failure to close is logged, not thrown, so it does not change the result.
            try { ins.close() } catch (e: Throwable) {
                Logger.forTag(DownloadLog.tag).error(e, "writeServiceResponse close ins error:(${resourceFile.absolutePath})  msg = ${e.message} assetModel = $assetModel")
            }
            if (assetResFile != null) {
                try { assetResFile.close() } catch (e: Throwable) {
                    Logger.forTag(DownloadLog.tag).error(e, "writeServiceResponse close assetResFile error:(${resourceFile.absolutePath})  msg = ${e.message} assetModel = $assetModel")
                }
            }
        }
        // Reached only after an Error was caught.
        return false
    }
}
