/*
 * Holds the polyline points, gradient colours, stroke width and alpha for one backdrop trace.
 */
package com.lornerel.tv.ui.theme

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color

data class Circuit(
    val points: List<Offset>,
    val colors: List<Color>,
    val width: Float,
    val alpha: Float,
)
