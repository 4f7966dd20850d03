package com.lornerel.tv.update

import com.lornerel.data.UpdatePrefs
import com.lornerel.data.remote.ProxyApi
import com.lornerel.data.remote.dto.UpdateInfo
import com.lornerel.tv.BuildConfig

/**
 * Asks the proxy for the latest build and decides whether it is worth offering, with the
 * check time, the ignored version and the version being downloaded kept in [UpdatePrefs].
 */
class UpdateRepository(
    private val api: ProxyApi,
    private val prefs: UpdatePrefs,
) {
    /**
     * The newer build, or null when there is none to offer. Without [force] (the check at start)
     * the proxy is asked at most once per [CHECK_INTERVAL_MS] and an ignored version is not
     * offered; a forced check (from Settings) always asks and offers whatever is newer.
     */
    suspend fun checkForUpdate(force: Boolean = false): Result<UpdateInfo?> = runCatching {
        val now = System.currentTimeMillis()
        if (!force && now - prefs.lastUpdateCheckTime < CHECK_INTERVAL_MS) return@runCatching null
        val info = api.updateInfo()
        prefs.lastUpdateCheckTime = now
        when {
            info.versionCode <= BuildConfig.VERSION_CODE -> {
                // Whatever was being downloaded is installed now (or older): nothing is pending.
                prefs.downloadingVersionCode = -1
                null
            }
            !force && info.latestVersion == prefs.ignoredVersion -> null
            else -> info
        }
    }

    /** The user chose to skip [version]: automatic checks stop offering it. */
    fun ignoreVersion(version: String) {
        prefs.ignoredVersion = version
    }

    /** Records the build whose download has started. */
    fun markDownloading(versionCode: Int) {
        prefs.downloadingVersionCode = versionCode
    }

    private companion object {
        const val CHECK_INTERVAL_MS = 24L * 60 * 60 * 1000
    }
}
