// Stands for an R8 string-concatenation helper placed under this name: p(a, b, c) = a + b + c.
package android.support.v4.media;

public final class i_2 {
    private i_2() {
    }

    public static String p(String a, String b, String c) {
        return a + b + c;
    }
}
