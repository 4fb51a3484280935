/*
 * Wraps six separate suspend tasks in one suspend (Any?) -> Any? function; each constructor fixes
 * a mode, and the fields receiver, extra and spilled hold different objects in each mode. A call
 * to invoke switches on mode. Mode 0 hands the payment SDK version to a MethodChannel.Result. Mode
 * 1 reads a value through an h0_2, emits it and then collects a chain of i_2 flows into the
 * caller's collector. Mode 2 queues a request on a channel and waits for its answer; mode 3 passes
 * an Activity to inner.b and waits for its producer scope to close; mode 4 starts a channel-backed
 * coroutine; mode 5 builds an Intent and reports the outcome to a callback.
 */
@file:OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class, kotlinx.coroutines.DelicateCoroutinesApi::class)

package app.pay.flow

import android.app.Activity
import android.content.Intent
import c7.CallbackFunction as n_2
import e0.c1_2
import e0.d1_2
import e0.h0_2
import e0.s
import e0.s0_2
import e0.t0_2
import e0.u0_2
import share.ShareHelper as f0
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.ContinuationInterceptor
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.newCoroutineContext
import q9.q_2
import r9.i_2
import r9.r_2

/**
 * Only the constructors below create instances, so mode always matches the types that its branch
 * casts receiver, extra and spilled to.
 */
class ActivityResultLambda private constructor(
    private val mode: Int,
    private val receiver: Any?,
    private val extra: Any?,
    spilled: Any?,
) : suspend (Any?) -> Any? {
    /**
     * Mutable: modes 1 to 4 overwrite it with each invoke argument, while mode 5 keeps the helper
     * that was passed at construction.
     */
    private var spilled = spilled

    constructor(receiver: AlipayPlugin, extra: MethodChannel.Result) : this(0, receiver, extra, null)

    constructor(extra: h0_2) : this(1, null, extra, null)

    constructor(receiver: h0_2, extra: suspend (Any?) -> Any?) : this(2, receiver, extra, null)

    constructor(receiver: j3.b_2, extra: Activity) : this(3, receiver, extra, null)

    constructor(receiver: FlowCollector<Any?>, extra: s9.c_2) : this(4, receiver, extra, null)

    /**
     * Mode 5 stores the callback as receiver and the helper in spilled, the reverse of the
     * parameter order.
     */
    constructor(receiver: f0, callback: n_2, extra: Map<*, *>) :
        this(5, callback, extra, receiver)

    @Suppress("UNCHECKED_CAST")
    override suspend operator fun invoke(co: Any?): Any? {
        // Modes 1 to 4 read their argument back from spilled. Mode 0 ignores the argument, and
        // mode 5 must keep the helper it already holds there, so both are left out.
        if (mode in 1..4) spilled = co
        return when (mode) {
        0 -> {
            val pay = receiver as AlipayPlugin
            // The SDK version is fetched on Dispatchers.IO, then passed to the callback on Dispatchers.Main.
            val result = withContext(Dispatchers.IO) { DataLoadLambda(0, pay)(this) } as String
            withContext(Dispatchers.Main) {
                PluginTaskCoroutine(extra as MethodChannel.Result, result, null, 1)(this)
            }
            Unit
        }
        1 -> {
            val store = extra as h0_2
            val transform = spilled as FlowCollector<Any?>
            // The result decides what happens before collecting: an e0.d has its field b emitted,
            // a u0_2 has its stored throwable rethrown, an s0_2 ends the call with Unit, and any
            // other type falls through.
            val data = withContext(store.e.coroutineContext, e0.o_2(store, null, 2)) as c1_2
            when (data) {
                is e0.d -> transform.emit(data.b)
                is d1_2 -> error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                is u0_2 -> throw data.b
                is s0_2 -> return Unit
                else -> {}
            }
            val qVar = store.j.c as MutableStateFlow<*>
            val started = i_2(1, e0.o_2(store, null, 0), qVar)
            // DataLoadLambda(1) returns true for every value that is not an s0_2.
            val limited = i_2(3, started, DataLoadLambda(1))
            val skipped = i_2(2, limited, PluginTaskCoroutine(data, null, 2))
            val mapped = s(skipped, 0)
            val flow = i_2(0, mapped, e0.p_2(store, null))
            if (transform is r9.t_2) {
                throw transform.a
            }
            flow.b(transform)
            Unit
        }
        2 -> {
            val s = receiver as h0_2
            val transform = spilled as CoroutineScope
            // domain goes into the request and is awaited below, so this branch returns whatever
            // value completes it.
            val domain = CompletableDeferred<Any?>()
            val qVar = s.j.o()
            val request = t0_2(extra as suspend (Any?) -> Any?, domain, qVar, transform.coroutineContext)
            val bridge = s.n
            val result = bridge.c.trySend(request)
            var sent = true
            // isClosed is checked before isFailure because a closed result is also a failure. A
            // closed channel throws its close cause, or a ClosedSendChannelException when it was
            // closed without one.
            val err = if (result.isClosed) result else null
            if (err != null) {
                throw (err.exceptionOrNull() ?: ClosedSendChannelException("Channel was closed normally"))
            } else if (result.isFailure) {
                // A failed result counts as not sent and ends in the failed check below.
                sent = false
            }
            // start the message consumer when no one is running it yet
            if (sent) {
                val c = bridge.d
                // Only the caller that moves the counter from 0 to 1 launches the consumer in
                // bridge.a; every later caller just increments it.
                if ((c.c as AtomicInteger).getAndIncrement() == 0) {
                    bridge.a.launch { e0.e_2(bridge, null, 3)(this) }
                }
                return domain.await()
            }
            error("Check failed.")
        }
        3 -> {
            val inner = receiver as j3.b_2
            // awaitClose needs a ProducerScope, so spilled must be one in this mode.
            val scope = spilled as q_2
            val transform = b8.n_2(1, scope)
            (inner.b as k3.a_2).b(extra as Activity, l1.a_2(1), transform)
            val request = g0.b_2(1, inner, transform)
            // Suspends until scope is closed or cancelled, then runs request, which holds inner
            // and the same transform that was registered above.
            scope.awaitClose(request)
            Unit
        }
        4 -> {
            val request = spilled as CoroutineScope
            val transform = receiver as FlowCollector<Any?>
            val c = extra as s9.c_2
            val flowContext = c.a
            val bufferSize = c.b
            // A size of -3 becomes -2 (Channel.BUFFERED); any other size is passed to Channel
            // unchanged.
            val capacity = if (bufferSize == -3) -2 else bufferSize
            val onBufferOverflow = c.c
            val channel = Channel<Any?>(capacity, onBufferOverflow)
            // Merges the caller's scope context with the flow's own context.
            val scope = request.newCoroutineContext(flowContext)
            // Dispatchers.Default is added only when it is not already the context and no interceptor is
            // present.
            val context = if (scope !== Dispatchers.Default &&
                scope.get(ContinuationInterceptor.Key) == null
            ) scope.plus(Dispatchers.Default) else scope
            val coroutine = q_2(context, channel)
            // ATOMIC makes the coroutine begin its block even if it is cancelled before it starts.
            coroutine.U(CoroutineStart.ATOMIC, coroutine, e0.e_2(c, null, 5))
            r_2.b(transform, coroutine, true)
            Unit
        }
        else -> {
            val result = receiver as n_2
            val inner = spilled as f0
            try {
                val q = inner.e
                // Only building the Intent runs on inner.e's context; sending it through f0.a and
                // calling the callback run on the caller's context.
                val intent = withContext(q) {
                    PluginTaskCoroutine(inner, extra as Map<*, *>, null, 8)(
                        this,
                    )
                } as Intent
                f0.a(inner, intent)
                result.a(Result.success(Unit))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                result.a(Result.failure<Unit>(e))
            }
            Unit
        }
        }
    }
}
