package com.lornerel.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Private to this file, so other files can declare their own TAG.
 */
private const val TAG = "LiveTvPrefs"

// DataStore extension property
val Context.liveTvDataStore: DataStore<Preferences> by preferencesDataStore(name = "live_tv_prefs")
