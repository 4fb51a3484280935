/*
 * One immutable empty map is shared by all readers; putting into it throws
 * UnsupportedOperationException.
 */
package defaults;

import java.util.Collections;
import java.util.Map;

/** An empty settings map, as Kotlin's emptyMap(): each setting then takes its own default. */
public final class OverlaySettingsDefaults {
    public static final Map<String, Object> settings = Collections.emptyMap();

    private OverlaySettingsDefaults() {
    }
}
