package lists;

import java.util.Map;

import kotlin.collections.MapsKt;

/** The empty answer map, as Kotlin's emptyMap(). */
public final class OverlaySettingsDefaults {
    public static final Map<String, String> EMPTY = MapsKt.emptyMap();

    private OverlaySettingsDefaults() {
    }
}
