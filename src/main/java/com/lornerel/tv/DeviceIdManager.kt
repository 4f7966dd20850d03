package com.lornerel.tv

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * The identifier the device activates with.
 */
object DeviceIdManager {
    private const val PREFS = "device_id_prefs"
    private const val KEY_DEVICE_ID = "device_id"

    /**
     * ANDROID_ID (16 hex characters) when the system has one; otherwise an id of the same form,
     * made once and kept, so the device stays the same one for the proxy.
     */
    @SuppressLint("HardwareIds")
    fun getPreferredDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrBlank()) return androidId
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return prefs.getString(KEY_DEVICE_ID, null)
            ?: UUID.randomUUID().toString().replace("-", "").take(16).also {
                prefs.edit().putString(KEY_DEVICE_ID, it).apply()
            }
    }
}
