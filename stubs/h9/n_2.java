// Stands for kotlin.jvm.internal.Ref.BooleanRef under its R8 name (Ref.BooleanRef is final, so this is its own holder; a = element).
package h9;

public final class n_2 {
    public boolean a;
}
