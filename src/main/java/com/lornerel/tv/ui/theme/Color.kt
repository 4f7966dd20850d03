package com.lornerel.tv.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Color(Long) reads 0xAARRGGBB. The leading FF makes every colour here fully opaque.
 */
val VibrantCyan = Color(0xFF00D9FF)
val ElectricBlue = Color(0xFF0066FF)
val NeonPink = Color(0xFFFF1493)
val VividOrange = Color(0xFFFF6600)
val BrightYellow = Color(0xFFFFD700)         // Bright gold
val MintGreen = Color(0xFF00FF88)            // Fresh mint green

// Dark backgrounds
val DeepNavy = Color(0xFF0A0E1A)             // Very deep dark blue
val DarkSpace = Color(0xFF121620)
val MidnightBlue = Color(0xFF1A1F2E)         // Midnight blue

// Lighter accents
val CyanLight = Color(0xFF66E7FF)
val BlueLight = Color(0xFF4D94FF)
val PinkLight = Color(0xFFFF66B2)
