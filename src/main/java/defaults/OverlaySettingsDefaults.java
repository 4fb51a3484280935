package defaults;

import java.util.Collections;
import java.util.Map;

/** The overlay settings used when a call brings none: empty, so each setting takes its own default. */
public final class OverlaySettingsDefaults {
    public static final Map<String, Object> settings = Collections.emptyMap();

    private OverlaySettingsDefaults() {
    }
}
