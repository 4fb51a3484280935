// Stand-in for kotlinx-coroutines' ThrowingCollector (internal) under its R8 name: a collector
// that may no longer take values; a = the error it throws.
@file:Suppress("ClassName")

package r9

import kotlinx.coroutines.flow.FlowCollector

class t_2(@JvmField val a: Throwable) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        throw a
    }
}
