// Stands for kotlin.jvm.internal.Ref.FloatRef under its R8 name (Ref.FloatRef is final, so this is its own holder; a = element).
package h9;

public final class o_2 {
    public float a;
}
