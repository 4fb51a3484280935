// Stands for kotlin.jvm.functions.Function0 under its R8 name (b = invoke); extends it, and invoke hands on to b().
package g9;

import kotlin.jvm.functions.Function0;

// Raw, as FunctionReferenceImpl (h9.h_2) implements the raw kotlin.Function and both meet in one class.
@SuppressWarnings("rawtypes")
public interface a_2 extends Function0 {
    Object b();

    @Override
    default Object invoke() {
        return b();
    }
}
