package com.lornerel.data.remote.dto

/**
 * The proxy's answer to the update check: the newest published build of the app.
 *
 * @property latestVersion version name shown to the user and stored when a version is ignored
 * @property versionCode compared with BuildConfig.VERSION_CODE to tell whether the build is newer
 * @property downloadUrl where the package file is downloaded from
 * @property releaseNotes what changed, shown in the update dialog
 */
data class UpdateInfo(
    val latestVersion: String,
    val versionCode: Int,
    val downloadUrl: String,
    val releaseNotes: String? = null,
)
