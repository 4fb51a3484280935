/*
 * Wraps a sink in okio's buffering. buffer exposes that buffer, so bytes written there move on
 * only through emit, flush or close.
 */
package streams

import okio.Buffer
import okio.Sink
import okio.buffer

/** Okio's buffered sink: writes collect in buffer and reach the sink on emit, flush or close. */
class BufferedStreamSink(sink: Sink) {
    private val sink = sink.buffer()

    val buffer: Buffer get() = sink.buffer

    fun emitCompleteSegments() = sink.emitCompleteSegments()

    fun flush() = sink.flush()

    fun close() = sink.close()
}
