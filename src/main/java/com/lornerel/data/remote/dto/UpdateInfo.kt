package com.lornerel.data.remote.dto

/**
 * The proxy's answer about the latest app build. [versionCode] is what gets compared with
 * BuildConfig.VERSION_CODE; [latestVersion] is the name shown to the user.
 */
data class UpdateInfo(
    val latestVersion: String,
    val versionCode: Int,
    val fileUrl: String,
    val notes: String?,
)
