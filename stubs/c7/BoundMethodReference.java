// Stand-in for the record plugin's R8-merged Function2 bound reference: kind 0 is
// RecordEngine::onCaptureEvent (the PCM engine's event callback).
package c7;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;

// Raw, as FunctionReferenceImpl (h9.h_2) implements the raw kotlin.Function.
@SuppressWarnings("rawtypes")
public final class BoundMethodReference extends h9.h_2 implements Function2 {
    public final int kind;

    public BoundMethodReference(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags, int kind) {
        super(arity, receiver, owner, name, signature, flags, extraFlags);
        this.kind = kind;
    }

    /**
     * invoke ignores kind and always acts as kind 0.
     */
    @Override
    public Object invoke(Object source, Object event) {
        ((RecordEngine) this.b).onCaptureEvent((l7.a_2) source, (l7.d) event);
        return Unit.INSTANCE;
    }
}
