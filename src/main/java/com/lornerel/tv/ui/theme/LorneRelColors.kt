package com.lornerel.tv.ui.theme

/**
 * Named color aliases that map onto the steel theme colors.
 */
object LorneRelColors {
    // Brand colors mapped to tech accents
    val BrandRed = ThemeColors.techAccent1
    /**
     * Each alias is read once, when LorneRelColors is first accessed.
     */
    val BrandRedBold = ThemeColors.techAccent2

    // Backgrounds and surfaces
    val DeepIndigo = ThemeColors.background
    val MidnightPlum = ThemeColors.backgroundElevated
    val WineShadow = ThemeColors.surface
    /**
     * DeepMaroon, VioletIndigo and NebulaViolet all resolve to steelMedium, so repointing one
     * leaves the others unchanged.
     */
    val DeepMaroon = ThemeColors.steelMedium

    // Accent colors
    val SeatOrange = ThemeColors.steelLight
    val WarmPeach = ThemeColors.steelAccent
    val VioletIndigo = ThemeColors.steelMedium
    val SoftSky = ThemeColors.steelLight

    // Translucent background overlays
    val Overlay90 = ThemeColors.background.copy(alpha = 0.9f)
    /**
     * Same background color with only alpha replaced, so 0.7 means 70% opacity.
     */
    val Overlay70 = ThemeColors.background.copy(alpha = 0.7f)
    val Overlay60 = ThemeColors.background.copy(alpha = 0.6f)
    val Overlay40 = ThemeColors.background.copy(alpha = 0.4f)
    val Overlay20 = ThemeColors.background.copy(alpha = 0.2f)

    // Additional aliases
    val CosmicIndigo = ThemeColors.steelDark
    val NebulaViolet = ThemeColors.steelMedium
    val AuroraMagenta = ThemeColors.steelLight
    val Starlight = ThemeColors.steelAccent
}
