// Stand-in for kotlinx-coroutines' emitAllImpl (private) under its R8 name: b emits every value
// the producer sends; with consume, the producer is cancelled when the collector stops.
@file:Suppress("ClassName")

package r9

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

object r_2 {
    @JvmStatic
    suspend fun b(collector: FlowCollector<Any?>, producer: q9.q_2, consume: Boolean) {
        try {
            collector.emitAll(producer.ch)
        } finally {
            // Cancels without cause; emitAllImpl passes the collector's failure.
            if (consume) producer.cancel()
        }
    }
}
