// Stand-in for webview_flutter_android's Pigeon instance manager (R8 name v8.c_2): d = containsInstance.
package v8;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class c_2 {
    private final Set<Object> instances = Collections.newSetFromMap(new IdentityHashMap<>());

    /** Registers an instance made on the native side. */
    public void add(Object instance) {
        instances.add(instance);
    }

    public boolean d(Object instance) {
        return instances.contains(instance);
    }
}
