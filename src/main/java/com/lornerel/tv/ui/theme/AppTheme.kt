/*
 * Lists the selectable themes, each tying a persisted key to a style, a label string and a preview
 * colour, and maps a stored key back to its theme.
 */
package com.lornerel.tv.ui.theme

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import com.lornerel.tv.R

/**
 * key is the persisted identifier. Keys must stay unique, because fromKey returns the first match.
 */
enum class AppTheme(
    val key: String,
    @StyleRes val styleRes: Int,
    @StringRes val labelRes: Int,
    @ColorRes val previewColorRes: Int,
) {
    PURPLE(
        "purple",
        R.style.Theme_LorneRelIPTV,
        R.string.settings_theme_purple,
        R.color.steel_accent,
    ),

    BLUE(
        "blue",
        R.style.Theme_LorneRelIPTV_Blue,
        R.string.settings_theme_blue,
        R.color.theme_blue_primary,
    ),

    GREEN(
        "green",
        R.style.Theme_LorneRelIPTV_Green,
        R.string.settings_theme_green,
        R.color.theme_green_primary,
    ),

    ORANGE(
        "orange",
        R.style.Theme_LorneRelIPTV_Orange,
        R.string.settings_theme_orange,
        R.color.theme_orange_primary,
    ),

    MONO(
        "mono",
        R.style.Theme_LorneRelIPTV_Mono,
        R.string.settings_theme_mono,
        R.color.theme_mono_primary,
    );

    companion object {
        /**
         * Matching is exact and case-sensitive. An unknown or empty key, such as "Purple" or
         * "red", falls back to BLUE rather than to PURPLE, the first entry.
         */
        fun fromKey(key: String): AppTheme = entries.find { it.key == key } ?: BLUE
    }
}
