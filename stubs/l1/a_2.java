// Stands for an R8-merged lambda class of androidx.window (not served); mode 1 is the Executor
// Runnable::run, which runs each task on the calling thread.
package l1;

import java.util.concurrent.Executor;

public final class a_2 implements Executor {
    public a_2(int mode) {
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
