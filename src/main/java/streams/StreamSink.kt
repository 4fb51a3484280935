/*
 * timeout() answers the given Timeout; every other Sink call goes to okio's sink over output.
 */
package streams

import java.io.OutputStream
import okio.Sink
import okio.Timeout
import okio.sink

/** Okio's sink over an OutputStream, with the given timeout. */
class StreamSink(output: OutputStream, private val timeout: Timeout) : Sink by output.sink() {
    override fun timeout() = timeout
}
