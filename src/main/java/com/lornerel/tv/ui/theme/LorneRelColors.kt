package com.lornerel.tv.ui.theme

/**
 * Named color aliases that map onto the steel theme colors.
 */
object LorneRelColors {
    // Brand colors mapped to tech accents
    val BrandRed = ThemeColors.TechAccent1
    /**
     * Each alias is read once, when LorneRelColors is first accessed.
     */
    val BrandRedBold = ThemeColors.TechAccent2

    // Backgrounds and surfaces
    val DeepIndigo = ThemeColors.Background
    val MidnightPlum = ThemeColors.BackgroundElevated
    val WineShadow = ThemeColors.Surface
    /**
     * DeepMaroon, VioletIndigo and NebulaViolet all resolve to SteelMedium, so repointing one
     * leaves the others unchanged.
     */
    val DeepMaroon = ThemeColors.SteelMedium

    // Accent colors
    val SeatOrange = ThemeColors.SteelLight
    val WarmPeach = ThemeColors.SteelAccent
    val VioletIndigo = ThemeColors.SteelMedium
    val SoftSky = ThemeColors.SteelLight

    // Translucent background overlays
    val Overlay90 = ThemeColors.Background.copy(alpha = 0.9f)
    /**
     * Same background color with only alpha replaced, so 0.7 means 70% opacity.
     */
    val Overlay70 = ThemeColors.Background.copy(alpha = 0.7f)
    val Overlay60 = ThemeColors.Background.copy(alpha = 0.6f)
    val Overlay40 = ThemeColors.Background.copy(alpha = 0.4f)
    val Overlay20 = ThemeColors.Background.copy(alpha = 0.2f)

    // Additional aliases
    val CosmicIndigo = ThemeColors.SteelDark
    val NebulaViolet = ThemeColors.SteelMedium
    val AuroraMagenta = ThemeColors.SteelLight
    val Starlight = ThemeColors.SteelAccent
}
