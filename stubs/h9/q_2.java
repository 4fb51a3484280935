// Stands for kotlin.jvm.internal.Ref.ObjectRef under its R8 name (Ref.ObjectRef is final, so this is its own holder; a = element).
package h9;

public final class q_2 {
    public Object a;
}
