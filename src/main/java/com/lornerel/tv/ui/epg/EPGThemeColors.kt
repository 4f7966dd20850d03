/*
 * Holds the guide's ARGB palette as packed Ints and derives translucent variants of six of its
 * colors by replacing the alpha byte.
 */
package com.lornerel.tv.ui.epg

data class EPGThemeColors(
    val primary: Int,
    val secondary: Int,
    val background: Int,
    val surface: Int,
    val surfaceVariant: Int,
    val dialogBackground: Int,
    val selectedBackground: Int,
    val textPrimary: Int,
    val textSecondary: Int,
    val textTertiary: Int,
    val textOnPrimary: Int,
    val outline: Int,
    val success: Int,
    val error: Int,
    val warning: Int,
    val inactive: Int,
    val programAiring: Int,
    val programPast: Int
) {
    /**
     * Keeps the low 24 RGB bits and puts the alpha byte on top. Infix calls bind left to right, so
     * the mask applies before the shift. For example, alpha 0.5 gives 127, which becomes
     * 0x7F000000 combined with the RGB bits. Values outside 0..1 wrap through the mask rather than
     * clamping.
     */
    fun primaryWithAlpha(alpha: Float): Int = (primary and 0x00FFFFFF) or ((alpha * 255).toInt() and 0xFF shl 24)
    fun secondaryWithAlpha(alpha: Float): Int = (secondary and 0x00FFFFFF) or ((alpha * 255).toInt() and 0xFF shl 24)
    fun surfaceWithAlpha(alpha: Float): Int = (surface and 0x00FFFFFF) or ((alpha * 255).toInt() and 0xFF shl 24)
    fun textPrimaryWithAlpha(alpha: Float): Int = (textPrimary and 0x00FFFFFF) or ((alpha * 255).toInt() and 0xFF shl 24)
    fun textOnPrimaryWithAlpha(alpha: Float): Int = (textOnPrimary and 0x00FFFFFF) or ((alpha * 255).toInt() and 0xFF shl 24)
    fun outlineWithAlpha(alpha: Float): Int = (outline and 0x00FFFFFF) or ((alpha * 255).toInt() and 0xFF shl 24)
}
