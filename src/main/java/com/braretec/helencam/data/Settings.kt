/*
 * Keeps the app's connection settings in one private SharedPreferences file. Each getter reads the
 * file directly, and each setter saves through apply(), which updates the in-memory values at once
 * and writes to disk in the background.
 */
package com.braretec.helencam.data

import android.content.Context

/** Server address, access code and whether setup finished, kept in SharedPreferences across restarts. */
class Settings(context: Context) {
    private val prefs = context.getSharedPreferences("helen_settings", Context.MODE_PRIVATE)

    /**
     * Empty until setup stores a value; orEmpty also turns a stored null into an empty string.
     */
    var baseUrl: String
        get() = prefs.getString("base_url", "").orEmpty()
        set(value) = prefs.edit().putString("base_url", value).apply()

    var accessCode: String
        get() = prefs.getString("access_code", "").orEmpty()
        set(value) = prefs.edit().putString("access_code", value).apply()

    var configured: Boolean
        get() = prefs.getBoolean("configured", false)
        set(value) = prefs.edit().putBoolean("configured", value).apply()
}
