// Stand-ins for androidx DataStore's internals (not served), under the R8 names the pay-flow code
// uses: h0_2 = DataStoreImpl (e = its scope, j = its in-memory cache, n = its update actor), the
// states d1_2 = UnInitialized, s0_2 = Final, u0_2 = ReadException (c1_2 = State and d = Data are
// state.VersionedState and state.ReadyState), t0_2 = Message.Update, s = the map from states to
// values, and the merged lambdas o_2 (mode 2 reads the state, mode 0 counts a collector in),
// p_2 (counts a collector out) and e_2 (mode 3 runs the update actor, mode 5 is ChannelFlow's
// collectToFun). The stored value lives in memory: there is no file behind it.
@file:Suppress("ClassName", "UNCHECKED_CAST")

package e0

import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.completeWith
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

typealias c1_2 = state.VersionedState
typealias d = state.ReadyState

class d1_2 : state.VersionedState(-1)

class s0_2(@JvmField val b: Throwable) : state.VersionedState(Int.MAX_VALUE)

class u0_2(@JvmField val b: Throwable, version: Int) : state.VersionedState(version)

class t0_2(
    val transform: suspend (Any?) -> Any?,
    val ack: CompletableDeferred<Any?>,
    val lastState: c1_2,
    val callerContext: CoroutineContext,
)

/** DataStoreInMemoryCache: c = the cached state, o() = the current one. */
class InMemoryCache(initial: c1_2) {
    @JvmField val c = MutableStateFlow(initial)

    fun o(): c1_2 = c.value
}

/** SimpleActor: a = its scope, c = its message queue, d = the count of messages not yet handled. */
class SimpleActor(@JvmField val a: CoroutineScope, val consume: suspend (t0_2) -> Unit) {
    /**
     * Unlike DataStore's SimpleActor, this queue is not closed when the scope ends, so updates
     * still queued then never have their ack completed.
     */
    @JvmField val c = Channel<t0_2>(Channel.UNLIMITED)
    @JvmField val d = AtomicInt()
}

class AtomicInt {
    @JvmField val c = AtomicInteger()
}

class h0_2(@JvmField val e: CoroutineScope, private val stored: Any?) {
    @JvmField val j = InMemoryCache(d1_2())
    @JvmField val n = SimpleActor(e) { handleUpdate(it) }
    val collectors = AtomicInteger()

    init {
        // The store ends, and its data flow with it, when its scope ends.
        e.coroutineContext[Job]?.invokeOnCompletion {
            j.c.value = s0_2(it ?: CancellationException("DataStore scope was cancelled"))
        }
    }

    fun readState(): c1_2 {
        // Unlike DataStore, nothing is read from storage: the first call turns UnInitialized into
        // Data holding the constructor's value at version 0, and reading never fails.
        if (j.o() is d1_2) j.c.value = d(stored, 0)
        return j.o()
    }

    private suspend fun handleUpdate(update: t0_2) {
        update.ack.completeWith(runCatching {
            val current = readState()
            // DataStore reads again after a ReadException; here its error goes straight to the
            // caller's ack.
            if (current is u0_2) throw current.b
            if (current is s0_2) throw current.b
            val value = (current as d).b
            val changed = withContext(update.callerContext) { update.transform(value) }
            if (changed != value) j.c.value = d(changed, current.version + 1)
            changed
        })
    }
}

class s(private val flow: Any, private val mode: Int) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        (flow as Flow<Any?>).map {
            when (it) {
                is u0_2 -> throw it.b
                is d -> it.b
                else -> error("This is a bug in DataStore.")
            }
        }.collect(collector)
    }
}

class o_2(private val store: h0_2, completion: Continuation<*>?, private val mode: Int) : suspend (Any?) -> Any? {
    override suspend fun invoke(p: Any?): Any? =
        if (mode == 2) store.readState() else store.collectors.incrementAndGet().let { Unit }
}

class p_2(private val store: h0_2, completion: Continuation<*>?) : suspend (Any?, Any?) -> Any? {
    override suspend fun invoke(p: Any?, cause: Any?): Any? {
        store.collectors.decrementAndGet()
        return Unit
    }
}

class e_2(private val owner: Any, completion: Continuation<*>?, private val mode: Int) : suspend (Any?) -> Any? {
    override suspend fun invoke(p: Any?): Any? {
        if (mode == 5) {
            (owner as s9.c_2).collectTo(p as ProducerScope<Any?>)
            return Unit
        }
        val actor = owner as SimpleActor
        do {
            actor.consume(actor.c.receive())
        } while (actor.d.c.decrementAndGet() != 0)
        return Unit
    }
}
