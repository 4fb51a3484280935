// Stands for kotlin.ResultKt (createFailure) under its R8 name; hands on to ResultKt.createFailure.
package q;

public final class a_2 {
    private a_2() {
    }

    public static Object i(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }
}
