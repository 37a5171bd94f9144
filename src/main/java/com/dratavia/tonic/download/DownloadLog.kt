/*
 * Holds the one log tag that every Logger call in the download code uses.
 */
package com.dratavia.tonic.download

object DownloadLog {
    private const val TAG = "TonicDownloadClient"

    val tag: String get() = TAG
}
