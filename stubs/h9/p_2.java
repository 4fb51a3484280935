// Stands for kotlin.jvm.internal.Ref.IntRef under its R8 name (Ref.IntRef is final, so this is its own holder; a = element).
package h9;

public final class p_2 {
    public int a;
}
