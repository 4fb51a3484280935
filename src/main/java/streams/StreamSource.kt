/*
 * timeout() answers the given Timeout; every other Source call goes to okio's source over input.
 */
package streams

import java.io.InputStream
import okio.Source
import okio.Timeout
import okio.source

/** Okio's source over an InputStream, with the given timeout. */
class StreamSource(input: InputStream, private val timeout: Timeout) : Source by input.source() {
    override fun timeout() = timeout
}
