// Stands for kotlin.Unit under its R8 name (kotlin.Unit is final, so this is its own single instance).
package x8;

public final class f_2 {
    public static final f_2 a = new f_2();

    private f_2() {
    }
}
