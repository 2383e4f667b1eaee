/*
 * Provides helpers for storage paths, rounding, and streaming data to disk. The osmdroid helpers
 * locate map storage. The save methods copy an input stream to a file in 4096-byte chunks, one
 * reporting percent progress through a callback and one without it. writeResponseBodyToDisk does
 * the same for an OkHttp body, but reports an IOException as false instead of throwing it.
 */
package de.dalrodex.library.utils

import androidx.core.content.ContextCompat

import cz.jalmevel.BaseApp

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.math.BigDecimal

import kotlin.math.pow

import okhttp3.ResponseBody

import org.osmdroid.config.Configuration

object FileStorageUtils {


    fun getOsmdroidBasePath(): File {
        val osmdroidBasePath = Configuration.getInstance().osmdroidBasePath

        return osmdroidBasePath
    }

    /**
     * Takes the first non-null external files directory and creates an osmdroid subfolder in it;
     * returns null when no external directory is available.
     */
    fun getOsmdroidDir(): File? {
        val allFiles = ContextCompat.getExternalFilesDirs(BaseApp.getContext(), null)
        for (f in allFiles) {
            if (f != null) {
                val result = File(f.absolutePath + "/osmdroid/")
                result.mkdirs()
                return result
            }
        }
        return null
    }

    fun combinePath(path: String, filename: String): String {
        return path + File.separator + filename
    }

    fun Double.roundToXDecimalPlaces(x: Int): Double {
        // ROUND_HALF_UP rounds ties away from zero, but BigDecimal(double) keeps the double's
        // exact binary value, so 2.675 rounds to 2.67, not 2.68.
        return BigDecimal(this).setScale(x, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    fun Double.toFixed(fixed: Int): Double {

        if (fixed == 0)
            return Math.round(this).toDouble()


        // Example: 0.123456 with fixed 4 gives p 10000, round(1234.56) = 1235, result 0.1235.
        val p = 10.0.pow(fixed)
        return Math.round(this * p) / p
    }

    @Throws(IOException::class)
    fun saveBytesToFile(file: File, inputStream: InputStream, cotentLength: Long, publishProgress: (progress:Double) -> Unit) {
        // use closes the file even when a read or write throws, and the IOException reaches the
        // caller.
        FileOutputStream(file).use { fOutput ->

            val data = ByteArray(4096)
            var total = 0L

            val contentLength = cotentLength

            var count = inputStream.read(data)
            while (count != -1) {
                total += count

                fOutput.write(data, 0, count)

                // return value 0-100 to client
                publishProgress((total / (contentLength).toDouble()).toFixed(4) * 100)

                // inputStream is not closed here; the caller owns it.
                count = inputStream.read(data)
            }
        }
    }

    fun saveBytesToFile(file: File, inputStream: InputStream, cotentLength: Long) {
        val fOutput = FileOutputStream(file)

        val data = ByteArray(4096)

        try {
            // The output stream is closed after the loop and after an exception.
            var count = inputStream.read(data)
            while (count != -1) {
                fOutput.write(data, 0, count)
                count = inputStream.read(data)
            }

        } catch (e: Exception) {
            throw e
        } finally {
            fOutput.close()
        }

    }


    fun writeResponseBodyToDisk(body: ResponseBody, file: File): Boolean {

        try {

            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            try {
                val fileReader = ByteArray(4096)
                body.contentLength()

                inputStream = body.byteStream()
                outputStream = file.outputStream()

                while (true) {
                    // Copies until read returns -1; an IOException during the copy returns false,
                    // and both streams are closed in finally.
                    val read = inputStream!!.read(fileReader)

                    if (read == -1) {
                        break
                    }

                    outputStream!!.write(fileReader, 0, read)
                }

                outputStream!!.flush()

                return true
            } catch (e: IOException) {
                return false
            } finally {
                if (inputStream != null) {
                    inputStream!!.close()
                }

                if (outputStream != null) {
                    outputStream!!.close()
                }
            }
        } catch (e: IOException) {
            return false
        }
    }
}
