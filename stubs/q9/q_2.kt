// Stand-in for kotlinx-coroutines' ProducerCoroutine (internal) under its R8 name: the coroutine
// that runs a producer and sends into ch; U = AbstractCoroutine.start. The channel closes when the
// producer ends, and with its cause when it fails or is cancelled.
@file:Suppress("ClassName", "UNCHECKED_CAST")
@file:OptIn(InternalCoroutinesApi::class)

package q9

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.SendChannel

class q_2(context: CoroutineContext, @JvmField val ch: Channel<Any?>) :
    AbstractCoroutine<Unit>(context, true, true), ProducerScope<Any?>, SendChannel<Any?> by ch {
    override val channel: SendChannel<Any?> get() = this

    fun U(start: CoroutineStart, receiver: Any?, block: suspend (Any?) -> Any?) {
        start(start, receiver, block as suspend Any?.() -> Unit)
    }

    override fun onCompleted(value: Unit) {
        ch.close()
    }

    override fun onCancelled(cause: Throwable, handled: Boolean) {
        // Ignores handled; the library also reports an unhandled cause when the channel was
        // already closed.
        ch.close(cause)
    }
}
