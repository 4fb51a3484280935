// Stand-in for kotlinx-coroutines' flow operator classes that R8 merged under this name; hands on
// to the public operators: mode 0 = onCompletion(flow, action), 1 = onStart(action, flow),
// 2 = dropWhile(flow, predicate), 3 = takeWhile(flow, predicate); b = collect.
@file:Suppress("ClassName", "UNCHECKED_CAST")

package r9

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile

class i_2(mode: Int, first: Any, second: Any) : Flow<Any?> {
    private val flow: Flow<Any?> = when (mode) {
        0 -> (first as Flow<Any?>).onCompletion(second as suspend FlowCollector<Any?>.(Throwable?) -> Unit)
        1 -> (second as Flow<Any?>).onStart(first as suspend FlowCollector<Any?>.() -> Unit)
        2 -> (first as Flow<Any?>).dropWhile(second as suspend (Any?) -> Boolean)
        else -> (first as Flow<Any?>).takeWhile(second as suspend (Any?) -> Boolean)
    }

    suspend fun b(collector: FlowCollector<Any?>) = flow.collect(collector)

    override suspend fun collect(collector: FlowCollector<Any?>) = flow.collect(collector)
}
