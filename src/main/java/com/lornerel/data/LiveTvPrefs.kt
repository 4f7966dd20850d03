/*
 * Stores live TV preferences in one Preferences DataStore, with separate keys for the Kids profile
 * and for other profiles. Each key builder picks the kids_ name when isKids is true. The read and
 * write helpers turn a key into a Flow of the stored value or into an edit of the store. One-shot
 * getters take the first value from that flow.
 */
package com.lornerel.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

private const val TAG = "LiveTvPrefs"

// DataStore extension property
val Context.liveTvDataStore: DataStore<Preferences> by preferencesDataStore(name = "live_tv_prefs")

/**
 * Live TV state kept apart for the Kids profile and the others: last channel (server id), last
 * category (local id), channel sort and the time of the last EPG refresh (epoch seconds).
 */
class LiveTvPrefs(private val context: Context) {
    // Kids and non-Kids values use different key names in the same file, so one profile never
    // overwrites the other's values. For example, isKids=true reads kids_last_channel_id.
    private fun lastChannelKey(isKids: Boolean) = stringPreferencesKey(if (isKids) "kids_last_channel_id" else "last_channel_id")
    private fun lastCategoryKey(isKids: Boolean) = intPreferencesKey(if (isKids) "kids_last_category_id" else "last_category_id")
    private fun sortKey(isKids: Boolean) = stringPreferencesKey(if (isKids) "kids_channel_sort" else "channel_sort")
    private fun epgRefreshKey(isKids: Boolean) = longPreferencesKey(if (isKids) "kids_last_epg_refresh" else "last_epg_refresh")

    // Emits null until the key has been written, and emits again on every change to the store,
    // including edits to unrelated keys.
    private fun <T> read(key: Preferences.Key<T>): Flow<T?> = context.liveTvDataStore.data.map { it[key] }

    // edit is an atomic read-modify-write that suspends until the change is persisted.
    private suspend fun <T> write(key: Preferences.Key<T>, value: T) {
        context.liveTvDataStore.edit { it[key] = value }
    }

    fun getLastChannelIdFlow(isKids: Boolean): Flow<String?> = read(lastChannelKey(isKids))
    suspend fun getLastChannelId(isKids: Boolean): String? = getLastChannelIdFlow(isKids).first()
    suspend fun setLastChannelId(channelId: String, isKids: Boolean) = write(lastChannelKey(isKids), channelId)

    fun getLastCategoryIdFlow(isKids: Boolean): Flow<Int?> = read(lastCategoryKey(isKids))
    suspend fun getLastCategoryId(isKids: Boolean): Int? = getLastCategoryIdFlow(isKids).first()
    suspend fun setLastCategoryId(categoryId: Int, isKids: Boolean) = write(lastCategoryKey(isKids), categoryId)

    suspend fun getChannelSortOption(isKids: Boolean): String? = read(sortKey(isKids)).first()
    suspend fun setChannelSortOption(option: String, isKids: Boolean) = write(sortKey(isKids), option)

    // Returns null until a refresh time has been stored, which means no refresh has been recorded.
    suspend fun getLastEpgRefreshOnce(isKids: Boolean): Long? = read(epgRefreshKey(isKids)).first()
    suspend fun setLastEpgRefreshTimestamp(timestampSeconds: Long, isKids: Boolean) =
        write(epgRefreshKey(isKids), timestampSeconds)
}
