/*
 * Holds the fixed palette as Compose Color constants: dark backgrounds, container layers that get
 * lighter step by step, accents and text tones. MinimalBackdrop reads the first four for its
 * gradient.
 */
package com.lornerel.tv.ui.theme

import androidx.compose.ui.graphics.Color

object ThemeColors {
    // Primary palette
    val Background = Color(0xFF04060D)
    val BackgroundElevated = Color(0xFF070D16)
    val Surface = Color(0xFF0B1422)
    val SurfaceVariant = Color(0xFF111C2F)

    // Layered surfaces
    val ContainerLowest = Color(0xFF070E18)
    val ContainerLow = Color(0xFF0E1725)
    val ContainerMid = Color(0xFF152235)
    val ContainerHigh = Color(0xFF1C2F46)
    val ContainerHighest = Color(0xFF233C58)
    
    // Steel accents
    val SteelLight = Color(0xFFEFF5FF)
    val SteelMedium = Color(0xFF8AB8FF)
    val SteelDark = Color(0xFF2F4E72)
    val SteelAccent = Color(0xFF5DE4FF)

    // Liquid / glass layers
    val GlassTintSoft = Color(0x33FFFFFF)
    /**
     * The glass tints are all white and differ only in alpha: 0x33 is about 20% opacity, 0x55
     * about 33% and 0x80 about 50%.
     */
    val GlassTintRich = Color(0x55FFFFFF)
    val GlassOutline = Color(0x80FFFFFF)

    // Aurora accents
    val AuroraCyan = Color(0xFF00E8FF)
    val AuroraCrimson = Color(0xFFFF4D5E)
    val AuroraMagenta = Color(0xFFFF6FE3)
    val AuroraAmber = Color(0xFFFFC77F)

    // Accent aliases
    val TechAccent1 = AuroraCyan
    /**
     * These aliases point at the same values, so changing AuroraCyan, AuroraCrimson or SteelMedium
     * changes them too.
     */
    val TechAccent2 = AuroraCrimson
    val TechAccent3 = SteelMedium
    
    // Text colors
    val TextPrimary = Color(0xFFE3ECFF)
    val TextSecondary = Color(0xFFB3C4E0)
    val TextTertiary = Color(0xFF8090B0)
}
