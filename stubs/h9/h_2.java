// Stands for kotlin.jvm.internal.FunctionReferenceImpl under its R8 name; extends it, with b = the bound receiver.
package h9;

import kotlin.jvm.internal.FunctionReferenceImpl;

public class h_2 extends FunctionReferenceImpl {
    protected final Object b;

    public h_2(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
        this.b = receiver;
    }

    public h_2(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags) {
        super(arity, receiver, owner, name, signature, flags);
        this.b = this.receiver;
    }
}
