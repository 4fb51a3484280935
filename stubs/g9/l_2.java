// Stands for kotlin.jvm.functions.Function1 under its R8 name (a = invoke); extends it, and invoke hands on to a(Object).
package g9;

import kotlin.jvm.functions.Function1;

// Raw, as FunctionReferenceImpl (h9.h_2) implements the raw kotlin.Function and both meet in one class.
@SuppressWarnings("rawtypes")
public interface l_2 extends Function1 {
    Object a(Object obj);

    @Override
    default Object invoke(Object obj) {
        return a(obj);
    }
}
