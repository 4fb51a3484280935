package functions;

import kotlin.jvm.functions.Function2;

/** A function of two arguments, as Kotlin's Function2 (a suspend lambda of one: value, continuation). */
public interface BinaryFunction extends Function2<Object, Object, Object> {
}
