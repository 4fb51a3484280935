/*
 * Runs a delayed reset that is valid only for the token it was created with.
 */
package app.bluetooth.connection;

import c7.DispatchFunction;

import timeout.TokenHolder;
import kotlin.Unit;

public final class ResetTask implements g9.a_2 {
    public final long expectedToken;
    public final TokenHolder state;
    public final DispatchFunction callback;
    public final int value;

    public ResetTask(long expectedToken, TokenHolder state, DispatchFunction callback, int value) {
        this.expectedToken = expectedToken;
        this.state = state;
        this.callback = callback;
        this.value = value;
    }

    // Acts only if no newer token was issued since this task was created
    @Override
    public Object b() {
        long tokenA;
        TokenHolder tokenHolder = this.state;
        tokenA = tokenHolder.token;
        // On a match it clears the stored cancel handle and advances the token, then passes value
        // to the callback; advancing makes any other task holding the same token a no-op. Example:
        // expected 5 and current 5 leaves the token at 6.
        if (this.expectedToken == tokenA) {
            tokenHolder.cancelHandle = null;
            tokenHolder.token = tokenA + 1;
            Integer boxedValue = value;
            callback.a(boxedValue);
        }
        return Unit.INSTANCE;
    }
}
