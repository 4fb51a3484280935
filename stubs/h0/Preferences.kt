// DataStore's preferences (not served) under their R8 names: c_2 = MutablePreferences (d = set)
// and e_2 = Preferences.Key are the same classes as prefs.EditablePreferences and
// prefs.PreferenceKey.
@file:Suppress("ClassName")

package h0

typealias c_2 = prefs.EditablePreferences
typealias e_2 = prefs.PreferenceKey
