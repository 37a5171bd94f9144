/*
 * Builds paths for resource files and cached images and does the raw reading, writing, sizing and
 * deleting of those files. Resource files (plain, .hd and .idx) live in a TonicResource folder
 * under the app's files dir, and images live in a tonic folder under its cache dir. Both folders
 * are created on demand each time a path is built, using the context held by TonicEngine. The read
 * and write helpers catch every Throwable, log it and close their streams in finally. They report
 * failure as false or null rather than throwing.
 */
package com.dratavia.tonic

import com.dratavia.kidreading.basic.log.Logger
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader

object TonicFileUtils {
/**
 * mkdir creates only the last level; a failure is just logged, and the File is returned anyway.
 */
private fun getCacheDirectory(): File {
    val dir = File(TonicEngine.getInstance().environment.context.cacheDir, "/tonic/")
    if (!dir.exists()) {
        val succ = dir.mkdir()
        if (!succ) {
            Logger.tag("TonicFileUtils")
                    .warn("getTonicResourceCacheDir error:make dir(${dir.absolutePath}) fail!")
        }
    }
    return dir
}

/**
 * Ensures a trailing separator so file names can be appended directly.
 */
private fun getCacheDirPath(): String {
    val cacheDir = getCacheDirectory().absolutePath
    return if (!cacheDir.endsWith(File.separator)) {
        "$cacheDir${File.separator}"
    } else cacheDir
}

/**
 * Same on-demand creation as the cache folder, but under internal storage rather than the cache
 * dir.
 */
fun getTonicResourceDir(): File {
    val dir = File(TonicEngine.getInstance().environment.context.filesDir, "/TonicResource/")
    if (!dir.exists()) {
        val succ = dir.mkdir()
        if (!succ) {
            Logger.tag("TonicFileUtils")
                    .warn("getTonicResourceCacheDir error:make dir(${dir.absolutePath}) fail!")
        }
    }
    return dir
}

private fun getResourceDirPath(): String {
    val resourceDir = getTonicResourceDir().absolutePath
    return if (!resourceDir.endsWith(File.separator)) {
        "$resourceDir${File.separator}"
    } else resourceDir
}

/**
 * Returns true only after all bytes are written and flushed. Opening a FileOutputStream truncates
 * an existing file, so its old content is replaced, not appended to. createNewFile throws if the
 * parent folder is missing, and that case ends as false.
 */
fun writeBytesToFile(content: ByteArray, filePath: String): Boolean {
    val file = File(filePath)
    var fos: FileOutputStream? = null
    try {
        if (file.exists() || file.createNewFile()) {
            fos = FileOutputStream(file)
            fos.write(content)
            fos.flush()
            return true
        }
    } catch (t: Throwable) {
        Logger.tag("TonicFileUtils").error(t, "writeFile error:($filePath) ${t.message}")
    } finally {
        try {
            fos?.close()
        } catch (t: Throwable) {
            Logger.tag("TonicFileUtils").error(t, "writeFile close error:($filePath) ${t.message}")
        }
    }
    return false
}

fun writeStringToFile(str: String, filePath: String): Boolean {
    // Kotlin's toByteArray encodes as UTF-8 by default.
    return writeBytesToFile(str.toByteArray(), filePath)
}


/**
 * Takes ownership of ins and closes it on every path, including when the file cannot be created.
 * Returns true only when the stream was copied to its end and flushed.
 */
fun writeStreamToFile(ins: java.io.InputStream, filePath: String): Boolean {
    val file = File(filePath)
    var fos: FileOutputStream? = null
    try {
        if (file.exists() || file.createNewFile()) {
            fos = FileOutputStream(file)
            // Copies in 16384-byte chunks until read returns -1.
            val buf = ByteArray(1024 * 16)
            var len: Int
            len = ins.read(buf)
            while (len != -1) {
                fos.write(buf, 0, len)
                len = ins.read(buf)
            }
            fos.flush()
            return true
        } else {
            Logger.tag("TonicFileUtils").warn("writeFile file create fail")
        }
    } catch (t: Throwable) {
        Logger.tag("TonicFileUtils").error(t, "writeFile error:(${file.absolutePath})   ${t.message}")
    } finally {
        try {
            ins.close()
        } catch (t: Throwable) {
            Logger.tag("TonicFileUtils").error(t, "writeFile close ins error:(${file.absolutePath})   ${t.message}")
        }
        try {
            fos?.close()
        } catch (t: Throwable) {
            Logger.tag("TonicFileUtils").error(t, "writeFile close fos error:(${file.absolutePath})   ${t.message}")
        }
    }
    return false
}

/**
 * Returns null for a null, missing or unreadable file, or on any read error.
 */
fun readFileToString(file: File?): String? {
    file ?: return null
    if (file.exists() && file.canRead()) {
        var fis: BufferedInputStream? = null
        var isr: InputStreamReader? = null
        try {
            fis = BufferedInputStream(FileInputStream(file))
            isr = InputStreamReader(fis)
            val len = file.length().toInt()
            // Files over 12288 bytes are read in 4096-char chunks into a builder. Smaller files
            // are read into one array sized by the byte length, which is never smaller than the
            // character count in UTF-8.
            if (len > 1024 * 12) {
                val buf = CharArray(1024 * 4)
                var read: Int
                val builder = StringBuilder(1024 * 12)
                read = isr.read(buf)
                while (read != -1) {
                    builder.append(buf, 0, read)
                    read = isr.read(buf)
                }
                return builder.toString()
            } else {
                val buf = CharArray(len)
                val read = isr.read(buf)
                return String(buf, 0, read)
            }
        } catch (t: Throwable) {
            Logger.tag("TonicFileUtils").error(t, "readFile error:(${file.name}) ${t.message}")
        } finally {
            try {
                fis?.close()
            } catch (e: Exception) {
                Logger.tag("TonicFileUtils").error(e, "readFile close error:(${file.name}) ${e.message}")
            }
            try {
                isr?.close()
            } catch (e: Exception) {
                Logger.tag("TonicFileUtils").error(e, "readFile close error:(${file.name}) ${e.message}")
            }
        }
        return null
    } else {
        return null
    }
}

/**
 * The plain and .hd files for a name are removed together by deleteResourceFiles.
 */
fun getHdFilePath(resourceName: String) = "${getResourceDirPath()}$resourceName.hd"
fun getIndexFilePath(indexName: String) = "${getResourceDirPath()}$indexName.idx"
fun getResourcePath(resourceName: String) = "${getResourceDirPath()}$resourceName"

/**
 * Images go to the cache dir, so unlike resources they sit where the system may clear them.
 */
fun getImagePath(imageName: String): String = "${getCacheDirPath()}$imageName"

/**
 * Sums file lengths through all subfolders; for example, a 100-byte file plus a subfolder holding
 * 50 bytes gives 150. On an error, such as listFiles returning null, the trace is printed and the
 * sum so far is returned.
 */
fun getDirSize(dir: File): Long {
    var size: Long = 0
    try {
        val files = dir.listFiles()
        for (file in files) {
            size += if (file.isDirectory) {
                getDirSize(file)
            } else file.length()
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return size
}

/**
 * A missing file counts as success, so the result is false only when an existing file fails to
 * delete. Because `and` does not short-circuit, the .hd file is still tried after the main file
 * fails.
 */
fun deleteResourceFiles(resourceName: String): Boolean {
    var success = true
    val file = File(getResourcePath(resourceName))
    if (file.exists()) {
        success = file.delete()
    }
    val hdFile = File(getHdFilePath(resourceName))
    if (hdFile.exists()) {
        success = success and hdFile.delete()
    }
    return success
}


// Deletes the files below a directory; the directories themselves are kept.
fun deleteRecursively(file: File?): Boolean {
    if (file == null || !file.exists())
        return true
    var success = true
    if (file.isFile) {
        success = file.delete()
    } else if (file.isDirectory) {
        val files = file.listFiles()
        if (files != null) {
            for (each in files) {
                // The non-short-circuit `and` makes every child be attempted even after an earlier
                // failure.
                success = success and deleteRecursively(each)
            }
        }
    } else {
        // Something that exists but is neither a file nor a directory is left alone and reported
        // as success.
        return true
    }
    return success
}

/**
 * Empties the resource folder of files but keeps its subfolders. Building the path creates the
 * folder first if it is missing.
 */
fun clearTonicResources(): Boolean {
    val dir = File(getResourceDirPath())
    return deleteRecursively(dir)
}
}
