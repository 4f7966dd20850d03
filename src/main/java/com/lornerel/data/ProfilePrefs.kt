package com.lornerel.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

// Top-level extension - created once per process
internal val Context.profileDataStore: DataStore<Preferences> by preferencesDataStore(name = "profile_prefs")

/**
 * The parental PIN that guards the "Me" profile. Every setter and check uses the one key below, so
 * a PIN set in Settings is the one the profile screen asks for.
 */
class ProfilePrefs(private val context: Context) {
    private val PARENTAL_PIN = stringPreferencesKey("me_pin")

    suspend fun setParentalPin(pin: String) {
        context.profileDataStore.edit { it[PARENTAL_PIN] = pin }
    }

    suspend fun savePin(pin: String) = setParentalPin(pin)

    /** With no PIN set there is nothing to check, so any entry passes; otherwise it must match. */
    suspend fun verifyPin(pin: String): Boolean {
        val stored = context.profileDataStore.data.first()[PARENTAL_PIN]
        return stored == null || stored == pin
    }
}
