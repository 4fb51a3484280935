// Stands for an R8-merged lambda class of androidx.window (not served); mode 1 is the layout
// listener of windowLayoutInfo's callbackFlow, which offers each layout to the producer scope.
@file:Suppress("ClassName")

package b8

import java.util.function.Consumer
import kotlinx.coroutines.channels.ProducerScope

/**
 * Ignores mode: always acts as mode 1.
 */
class n_2(mode: Int, private val scope: ProducerScope<Any?>) : Consumer<Any?> {
    override fun accept(value: Any?) {
        scope.trySend(value)
    }
}
