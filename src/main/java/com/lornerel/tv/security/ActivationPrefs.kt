package com.lornerel.tv.security

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences for the activation. Read synchronously, because the app's first frame already
 * decides between the activation screen and the rest.
 */
class ActivationPrefs(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("activation_prefs", Context.MODE_PRIVATE)

    companion object {
        private const val KEY_ACTIVATED = "activated"
        private const val KEY_STATUS_CODE = "status_code"
        private const val KEY_CODE = "code"
        private const val KEY_STB_ID = "stb_id"
        private const val KEY_EXPIRE = "expire"
        // Kept apart from KEY_CODE so a refused activation still leaves the code for the next start.
        private const val KEY_SAVED_CODE = "saved_code"
    }

    fun getInfo(): ActivationInfo = ActivationInfo(
        activated = prefs.getBoolean(KEY_ACTIVATED, false),
        statusCode = prefs.getInt(KEY_STATUS_CODE, 0),
        code = prefs.getString(KEY_CODE, null),
        stbId = prefs.getString(KEY_STB_ID, null),
        expire = prefs.getString(KEY_EXPIRE, null),
    )

    /** The code last entered, for the silent activation at the next start. */
    fun savedCode(): String? = prefs.getString(KEY_SAVED_CODE, null)

    /** Saves an accepted activation; its code becomes the saved code. */
    fun save(info: ActivationInfo) {
        prefs.edit()
            .putBoolean(KEY_ACTIVATED, info.activated)
            .putInt(KEY_STATUS_CODE, info.statusCode)
            .putString(KEY_CODE, info.code)
            .putString(KEY_STB_ID, info.stbId)
            .putString(KEY_EXPIRE, info.expire)
            .putString(KEY_SAVED_CODE, info.code)
            .commit()
    }

    /** Drops the activation; the saved code stays. */
    fun clear() {
        prefs.edit()
            .remove(KEY_ACTIVATED).remove(KEY_STATUS_CODE).remove(KEY_CODE).remove(KEY_STB_ID).remove(KEY_EXPIRE)
            .commit()
    }
}
