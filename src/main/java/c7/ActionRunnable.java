/*
 * Runnable that calls the wrapped action's b() when run, so RecordThread can queue g9.a_2 actions
 * on its Handler.
 */
package c7;

public final class ActionRunnable implements Runnable {
    public final g9.a_2 action;
    // Selects which posted action this instance runs.
    public final int kind;

    public ActionRunnable(g9.a_2 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void run() {
        // Every kind runs the same call, so kind does not change what run does.
        switch (this.kind) {
            case 0:
                this.action.b();
                return;
            case 1:
                this.action.b();
                return;
            default:
                this.action.b();
                return;
        }
    }
}
