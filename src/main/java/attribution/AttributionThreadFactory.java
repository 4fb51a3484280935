/*
 * Creates each worker thread with the fixed name attribution-apk-reader.
 */
package attribution;

import java.util.concurrent.ThreadFactory;

/** Creates the plugin's worker thread. */
public final class AttributionThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "attribution-apk-reader");
    }
}
