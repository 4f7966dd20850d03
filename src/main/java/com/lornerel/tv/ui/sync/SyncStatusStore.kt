package com.lornerel.tv.ui.sync

import android.content.Context
import android.content.SharedPreferences

/**
 * Remembers when the catalogue was last synced in full.
 */
class SyncStatusStore(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("sync_status", Context.MODE_PRIVATE)

    companion object {
        private const val KEY_LAST_SYNC = "last_sync_time"
    }

    /** Epoch milliseconds of the last successful full sync; 0 before the first. */
    val lastSyncTime: Long
        get() = prefs.getLong(KEY_LAST_SYNC, 0L)

    fun markSynced() {
        prefs.edit().putLong(KEY_LAST_SYNC, System.currentTimeMillis()).apply()
    }
}
