/*
 * Keeps Kids mode settings in a preferences DataStore named kids_prefs: an on/off switch, three
 * sets of allowed server category ids (live TV, movies, series) and the name of the last chosen
 * profile. Each read is a Flow mapped from the store's data, so collectors get a new value after
 * every edit. The Once getters take the first value of those same flows for one-off reads. Setters
 * are suspend edits that replace the whole value under one key, so callers must pass the full
 * allowed set, not only what changed.
 */
package com.lornerel.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

// Top-level extension - created once per process
internal val Context.kidsDataStore: DataStore<Preferences> by preferencesDataStore(name = "kids_prefs")

/**
 * Kids mode and the categories the Kids profile may see, per content type, as server category ids.
 */
class KidsPrefs(private val context: Context) {
    // These string names are what gets saved on disk, so renaming a key leaves the value saved
    // under the old name unread.
    private val KIDS_MODE = booleanPreferencesKey("kids_mode_enabled")
    private val ALLOWED_LIVE_TV = stringSetPreferencesKey("allowed_live_tv_categories")
    private val ALLOWED_MOVIES = stringSetPreferencesKey("allowed_movies_categories")
    private val ALLOWED_SERIES = stringSetPreferencesKey("allowed_series_categories")
    private val PROFILE = stringPreferencesKey("selected_profile")

    // Reads as false until setKidsModeEnabled has written the key.
    val kidsModeEnabledFlow: Flow<Boolean> = context.kidsDataStore.data.map { it[KIDS_MODE] ?: false }

    // Nothing allowed until a parent picks categories, so a fresh Kids profile sees no content.
    val allowedLiveTvCategoriesFlow: Flow<Set<String>> = allowed(ALLOWED_LIVE_TV)
    val allowedMoviesCategoriesFlow: Flow<Set<String>> = allowed(ALLOWED_MOVIES)
    val allowedSeriesCategoriesFlow: Flow<Set<String>> = allowed(ALLOWED_SERIES)

    // Shared by the three allowed flows, which differ only in key; a missing key becomes an empty
    // set, never null.
    private fun allowed(key: Preferences.Key<Set<String>>): Flow<Set<String>> =
        context.kidsDataStore.data.map { it[key] ?: emptySet() }

    suspend fun setKidsModeEnabled(enabled: Boolean) {
        context.kidsDataStore.edit { it[KIDS_MODE] = enabled }
    }

    // Replaces the stored set. Saving an empty set reads back the same as never having saved one.
    suspend fun setAllowedLiveTvCategories(ids: Set<String>) = save(ALLOWED_LIVE_TV, ids)
    suspend fun setAllowedMoviesCategories(ids: Set<String>) = save(ALLOWED_MOVIES, ids)
    suspend fun setAllowedSeriesCategories(ids: Set<String>) = save(ALLOWED_SERIES, ids)

    private suspend fun save(key: Preferences.Key<Set<String>>, ids: Set<String>) {
        context.kidsDataStore.edit { it[key] = ids }
    }

    // Suspends until the current store contents are read once, then stops collecting.
    suspend fun getAllowedLiveTvCategoriesOnce(): Set<String> = allowedLiveTvCategoriesFlow.first()
    suspend fun getAllowedMoviesCategoriesOnce(): Set<String> = allowedMoviesCategoriesFlow.first()
    suspend fun getAllowedSeriesCategoriesOnce(): Set<String> = allowedSeriesCategoriesFlow.first()

    /** Remembers the profile last chosen on the profile screen. */
    suspend fun setProfile(profile: ViewerProfile) {
        // Stores profile.name as a string under selected_profile, in the same store as the Kids
        // settings.
        context.kidsDataStore.edit { it[PROFILE] = profile.name }
    }
}
