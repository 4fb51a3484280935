/*
 * Holds the entries of one preferences edit in insertion order. Every change passes ensureMutable
 * first, so a frozen edit refuses it with IllegalStateException.
 */
package prefs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The preferences an edit works on (DataStore's MutablePreferences): entries by key, which may be
 * changed only until frozen is set, when the edit has been handed back to the store.
 */
public final class EditablePreferences {
    public final Map<PreferenceKey, Object> entries = new LinkedHashMap<>();
    public boolean frozen;

    public void ensureMutable() {
        if (frozen) {
            throw new IllegalStateException("Do mutate preferences once returned to DataStore.");
        }
    }

    /** Sets the key's value (MutablePreferences.set); a null value removes the key. */
    public void d(PreferenceKey key, Object value) {
        ensureMutable();
        if (value == null) {
            // Keys match by name, so d(new PreferenceKey("volume"), null) removes an entry stored
            // under any "volume" key.
            entries.remove(key);
        } else {
            entries.put(key, value);
        }
    }
}
