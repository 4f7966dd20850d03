/*
 * Fills all the space it is given with a four-stop vertical gradient of ThemeColors backgrounds
 * and draws the caller's content on top inside a Box.
 */
package com.lornerel.tv.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush

/**
 * Minimal backdrop - a subtle dark vertical gradient behind the content.
 */
@Composable
fun MinimalBackdrop(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    // fillMaxSize comes after the caller's modifier, so size limits set earlier in that chain
    // still apply.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    0.0f to ThemeColors.Background,
                    0.4f to ThemeColors.BackgroundElevated,
                    0.7f to ThemeColors.Surface,
                    1.0f to ThemeColors.SurfaceVariant
                )
            )
    ) {
        // Content runs in BoxScope, so children can align within the gradient-filled box.
        content()
    }
}
