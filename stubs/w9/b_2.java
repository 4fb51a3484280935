// Stands for kotlinx.coroutines.sync.MutexImpl under its R8 name (e = unlock); hands on to a Mutex.
package w9;

import kotlinx.coroutines.sync.Mutex;

public final class b_2 {
    public final Mutex mutex;

    public b_2(Mutex mutex) {
        this.mutex = mutex;
    }

    public void e(Object owner) {
        mutex.unlock(owner);
    }
}
