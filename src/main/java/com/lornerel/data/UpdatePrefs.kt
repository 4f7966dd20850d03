package com.lornerel.data

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences for app update checking
 */
class UpdatePrefs(context: Context) {
    /**
     * Writes use apply(), so they reach disk asynchronously, while a get right after a set already
     * sees the new value in memory.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(
        "update_prefs",
        Context.MODE_PRIVATE
    )

    companion object {
        private const val KEY_LAST_CHECK_TIME = "last_update_check_time"
        private const val KEY_IGNORED_VERSION = "ignored_version"
        // Stored as an Int; the getter returns -1 when nothing has been written.
        private const val KEY_DOWNLOADING_VERSION = "downloading_version"
    }

    /**
     * Timestamp of the last update check
     */
    var lastUpdateCheckTime: Long
        get() = prefs.getLong(KEY_LAST_CHECK_TIME, 0L)
        set(value) = prefs.edit().putLong(KEY_LAST_CHECK_TIME, value).apply()

    /**
     * Version that the user chose to ignore
     */
    var ignoredVersion: String?
        get() = prefs.getString(KEY_IGNORED_VERSION, null)
        set(value) = prefs.edit().putString(KEY_IGNORED_VERSION, value).apply()

    /**
     * Version that is currently being downloaded
     */
    var downloadingVersionCode: Int
        get() = prefs.getInt(KEY_DOWNLOADING_VERSION, -1)
        set(value) = prefs.edit().putInt(KEY_DOWNLOADING_VERSION, value).apply()

    /**
     * Clear ignored version
     */
    fun clearIgnoredVersion() {
        // After removal, ignoredVersion reads back as null, the same as a value never set.
        prefs.edit().remove(KEY_IGNORED_VERSION).apply()
    }
}
