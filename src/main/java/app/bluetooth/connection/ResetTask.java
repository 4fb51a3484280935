package app.bluetooth.connection;

public final class ResetTask implements g9.a_2 {
    public final long expectedToken;
    public final n4.a_2 state;
    public final c7.j_2 callback;
    public final int value;

    public ResetTask(long expectedToken, n4.a_2 state, c7.j_2 callback, int value) {
        this.expectedToken = expectedToken;
        this.state = state;
        this.callback = callback;
        this.value = value;
    }

    // Acts only if no newer token was issued since this task was created
    @Override
    public Object b() {
        long tokenA;
        n4.a_2 tokenHolder = this.state;
        tokenA = tokenHolder.a;
        // The first matching task bumps the token, so any other task holding the same token does
        // nothing. The callback receives the stored value.
        if (this.expectedToken == tokenA) {
            tokenHolder.c = null;
            tokenHolder.a = tokenA + 1;
            Integer boxedValue = value;
            callback.a(boxedValue);
        }
        return x8.f_2.a;
    }
}
