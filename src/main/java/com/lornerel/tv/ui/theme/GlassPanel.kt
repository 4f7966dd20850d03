/*
 * Produces a rounded panel background whose look follows LocalUiSizing: minimal-UI or low-memory
 * mode gets one flat translucent fill, otherwise the supplied brush plus a faint outline.
 */
package com.lornerel.tv.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The brush argument only takes effect in the full branch; cornerRadius shapes both.
 */
fun Modifier.glassPanel(
    cornerRadius: Dp = 28.dp,
    brush: Brush = Brush.linearGradient(
        listOf(
            ThemeColors.ContainerLow.copy(alpha = 0.96f),
            ThemeColors.ContainerHigh.copy(alpha = 0.85f)
        )
    )
): Modifier = composed {
    // Reading this CompositionLocal is why the modifier is built inside composed.
    val uiSizing = LocalUiSizing.current
    val shape = RoundedCornerShape(cornerRadius)

    // Minimal UI or low memory: flat fill without gradient and border
    if (uiSizing.isMinimalUi || uiSizing.isLowMemory) {
        // Clipping first also cuts the panel's content to the rounded corners.
        this
            .clip(shape)
            .background(ThemeColors.ContainerLow.copy(alpha = 0.95f), shape)
    } else {
        this
            .clip(shape)
            .background(brush = brush, shape = shape)
            .border(1.dp, ThemeColors.GlassOutline.copy(alpha = 0.4f), shape)
    }
}
