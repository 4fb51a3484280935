// Stand-in for androidx.window's WindowLayoutInfo (not served): the display features of a window;
// a plain window (no fold or hinge) has none.
package androidx.window.layout;

import java.util.List;

/**
 * Lacks androidx's equals; compares by identity.
 */
public final class WindowLayoutInfo {
    public final List<Object> displayFeatures;

    public WindowLayoutInfo(List<Object> displayFeatures) {
        this.displayFeatures = displayFeatures;
    }
}
