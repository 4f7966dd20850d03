package com.lornerel.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// Top-level extension - created once per process
internal val Context.kidsDataStore: DataStore<Preferences> by preferencesDataStore(name = "kids_prefs")
