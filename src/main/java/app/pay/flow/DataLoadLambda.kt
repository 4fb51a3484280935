/*
 * Turns one of five loads into a suspend (Any?) -> Any? function picked by mode, with captured
 * holding the object the load needs. Mode 0 reads the Alipay PayTask version, and mode 1 tests its
 * argument's type. Modes 2 and 3 read all bytes from a stream or a file through readBytes, and any
 * other mode downloads bytes over HTTP with OkHttp. The byte-reading modes return an empty array
 * instead of throwing when an IOException occurs.
 */
package app.pay.flow

import android.util.Log
import okhttp3.Request
import com.alipay.sdk.app.PayTask
import e0.s0_2
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import okio.Source
import okio.BufferedSource
import okio.buffer
import okio.source
import okhttp3.OkHttpClient

class DataLoadLambda(
    private val mode: Int,
    private val captured: Any? = null,
) : suspend (Any?) -> Any? {
    override suspend operator fun invoke(co: Any?): Any? = when (mode) {
        0 -> {
            // A null version becomes an empty string, which keeps the String cast in
            // ActivityResultLambda mode 0 from failing.
            PayTask((captured as AlipayPlugin).activity).version ?: ""
        }
        1 -> {
            // Gives a Boolean that is true for any value that is not an s0_2, null included.
            co !is s0_2
        }
        2 -> readBytes { (captured as y6.a_2).c.createInputStream().source() }
        3 -> readBytes { ((captured as y6.c_2).c as File).source() }
        else -> {
            val uri = (captured as y6.c_2).c
            val client = OkHttpClient()
            val request = Request.Builder()
            val url = uri as String
            request.url(
                when {
                    // map WebSocket schemes to their HTTP counterparts
                    url.regionMatches(0, "ws:", 0, 3, ignoreCase = true) ->
                        "http:" + url.substring(3)
                    // Matching ignores case but the replacement is lowercase, so "WSS:x" becomes
                    // "https:x".
                    url.regionMatches(0, "wss:", 0, 4, ignoreCase = true) ->
                        "https:" + url.substring(4)
                    else -> url
                },
            )
            request.get()
            val httpRequest = request.build()
            try {
                // execute() blocks, so the download runs on whichever thread invokes this lambda.
                client.newCall(httpRequest).execute().use { response ->
                    val body = response.body
                    // A failed response or a missing body gives an empty array instead of an
                    // exception; the response is closed either way.
                    if (response.isSuccessful && body != null) body.bytes() else byteArrayOf()
                }
            } catch (e: IOException) {
                // The log shows the url as given, before any scheme mapping. Exceptions other than
                // IOException are not caught here.
                Log.w("Fluwx", "reading file from $url failed")
                byteArrayOf()
            }
        }
    }

    // Reads the whole source; an empty array when it cannot be opened or read.
    private fun readBytes(open: () -> Source): ByteArray {
        // Declared outside the try so that finally can close it; if open() itself throws, source
        // stays null and nothing is closed.
        var source: BufferedSource? = null
        return try {
            source = open().buffer()
            source.readByteArray()
        } catch (e: FileNotFoundException) {
            byteArrayOf()
        } catch (e: IOException) {
            byteArrayOf()
        } finally {
            source?.close()
        }
    }
}
