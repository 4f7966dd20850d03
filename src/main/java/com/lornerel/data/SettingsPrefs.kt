/*
 * Keeps display and browsing settings in a preferences DataStore named app_settings: UI scale,
 * font scale, movie and series sort option, a minimal UI switch and grid column counts for movies
 * and series. Each setting is a Flow derived from the store's data with a fallback for a missing
 * key, plus a suspend setter that edits that one key. The Once getters repeat the flows' fallback
 * mapping and take the first value. A default changed in a flow must therefore also be changed in
 * its getter, or the two reads disagree.
 */
package com.lornerel.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

// Top-level extension - created once per process
internal val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "app_settings")

class SettingsPrefs(private val context: Context) {
    private val UI_SCALE: Preferences.Key<Float> = floatPreferencesKey("ui_scale")
    private val FONT_SCALE: Preferences.Key<Float> = floatPreferencesKey("font_scale")
    private val MOVIES_SORT: Preferences.Key<String> = stringPreferencesKey("movies_sort")
    private val SERIES_SORT: Preferences.Key<String> = stringPreferencesKey("series_sort")
    private val MINIMAL_UI: Preferences.Key<Boolean> = booleanPreferencesKey("minimal_ui")
    private val MOVIES_GRID_COLUMNS: Preferences.Key<Int> = intPreferencesKey("movies_grid_columns")
    private val SERIES_GRID_COLUMNS: Preferences.Key<Int> = intPreferencesKey("series_grid_columns")

    // Falls back to 0.75 when no scale has been saved; getUiScaleOnce uses the same fallback.
    val uiScaleFlow: Flow<Float> = context.settingsDataStore.data
        .map { it[UI_SCALE] ?: 0.75f }

    // Falls back to 1.0 until setFontScale has run.
    val fontScaleFlow: Flow<Float> = context.settingsDataStore.data
        .map { it[FONT_SCALE] ?: 1.0f }

    // Passes null through when no sort was ever chosen instead of substituting an option.
    val moviesSortFlow: Flow<String?> = context.settingsDataStore.data
        .map { it[MOVIES_SORT] }

    val seriesSortFlow: Flow<String?> = context.settingsDataStore.data
        .map { it[SERIES_SORT] }

    // Off until setMinimalUi writes the key.
    val minimalUiFlow: Flow<Boolean> = context.settingsDataStore.data
        .map { it[MINIMAL_UI] ?: false }

    // The fallback of 6 lies inside the 4..8 range the column setters enforce, so stored and
    // default values share that range.
    val moviesGridColumnsFlow: Flow<Int> = context.settingsDataStore.data
        .map { it[MOVIES_GRID_COLUMNS] ?: 6 }

    val seriesGridColumnsFlow: Flow<Int> = context.settingsDataStore.data
        .map { it[SERIES_GRID_COLUMNS] ?: 6 }

    // Saves the value as given. Unlike the column setters it does no clamping, so any float,
    // including zero or a negative number, is stored.
    suspend fun setUiScale(scale: Float) {
        context.settingsDataStore.edit { preferences ->
            preferences[UI_SCALE] = scale
        }
    }

    suspend fun setFontScale(scale: Float) {
        context.settingsDataStore.edit { preferences ->
            preferences[FONT_SCALE] = scale
        }
    }

    // One-off read using the same 0.75 fallback as uiScaleFlow.
    suspend fun getUiScaleOnce(): Float {
        return context.settingsDataStore.data.map { it[UI_SCALE] ?: 0.75f }.first()
    }

    suspend fun getFontScaleOnce(): Float {
        return context.settingsDataStore.data.map { it[FONT_SCALE] ?: 1.0f }.first()
    }

    suspend fun setMoviesSort(sortOption: String) {
        context.settingsDataStore.edit { preferences ->
            preferences[MOVIES_SORT] = sortOption
        }
    }

    suspend fun setSeriesSort(sortOption: String) {
        context.settingsDataStore.edit { preferences ->
            preferences[SERIES_SORT] = sortOption
        }
    }

    // Returns null when no movie sort has been saved.
    suspend fun getMoviesSortOnce(): String? {
        return context.settingsDataStore.data.map { it[MOVIES_SORT] }.first()
    }

    suspend fun getSeriesSortOnce(): String? {
        return context.settingsDataStore.data.map { it[SERIES_SORT] }.first()
    }

    suspend fun setMinimalUi(enabled: Boolean) {
        context.settingsDataStore.edit { preferences ->
            preferences[MINIMAL_UI] = enabled
        }
    }

    suspend fun getMinimalUiOnce(): Boolean {
        return context.settingsDataStore.data.map { it[MINIMAL_UI] ?: false }.first()
    }

    // Clamps to 4..8 before saving: 3 is stored as 4, 10 as 8, and 6 is stored unchanged.
    suspend fun setMoviesGridColumns(columns: Int) {
        context.settingsDataStore.edit { preferences ->
            preferences[MOVIES_GRID_COLUMNS] = columns.coerceIn(4, 8)
        }
    }

    // Uses the same 4..8 clamp as the movie grid.
    suspend fun setSeriesGridColumns(columns: Int) {
        context.settingsDataStore.edit { preferences ->
            preferences[SERIES_GRID_COLUMNS] = columns.coerceIn(4, 8)
        }
    }
}
