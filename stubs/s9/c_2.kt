// Stand-in for kotlinx-coroutines' ChannelFlow (internal API) under its R8 name, in the form its
// builder flows take (channelFlow / callbackFlow): a = the context, b = the buffer capacity,
// c = the overflow policy; collectTo runs the block that produces the values into the scope.
@file:Suppress("ClassName")

package s9

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.ProducerScope

class c_2(
    @JvmField val a: CoroutineContext,
    @JvmField val b: Int,
    @JvmField val c: BufferOverflow,
    private val block: suspend (Any?) -> Any?,
) {
    suspend fun collectTo(scope: ProducerScope<Any?>) {
        block(scope)
    }
}
