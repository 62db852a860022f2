/*
 * Reads and writes OscPreference keys by enum name. Writes use apply, so the value is visible in
 * memory at once and reaches disk later.
 */
package dravero.osc.preference.accessor

import android.content.SharedPreferences
import dravero.osc.preference.OscPreference

fun getStringPrefValue(key: OscPreference, prefs: SharedPreferences): String {
    // A missing key returns the default, so the non-null assertion holds for absent keys.
    return prefs.getString(key.name, "")!!
}

fun setStringPrefValue(value: String, key: OscPreference, prefs: SharedPreferences) {
    prefs.edit().putString(key.name, value).apply()
}

fun getIntPrefValue(key: OscPreference, prefs: SharedPreferences): Int {
    // RECONNECTION_INTERVAL is the only Int key; 5 s is MainActivity's default interval.
    return prefs.getInt(key.name, 5)
}

fun setIntPrefValue(value: Int, key: OscPreference, prefs: SharedPreferences) {
    prefs.edit().putInt(key.name, value).apply()
}

fun setBooleanPrefValue(value: Boolean, key: OscPreference, prefs: SharedPreferences) {
    prefs.edit().putBoolean(key.name, value).apply()
}

fun getSetPrefValue(key: OscPreference, prefs: SharedPreferences): Set<String> {
    // An absent key gives an empty set.
    return prefs.getStringSet(key.name, setOf())!!
}

fun setSetPrefValue(value: Set<String>, key: OscPreference, prefs: SharedPreferences) {
    prefs.edit().putStringSet(key.name, value).apply()
}
