/*
 * Picks a screen backdrop: when the local UI sizing reports minimal UI or low memory it draws
 * MinimalBackdrop, otherwise CosmicBackdrop, with the same modifier and content.
 */
package com.lornerel.tv.ui.theme

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun AdaptiveBackdrop(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit
) {
    val uiSizing = LocalUiSizing.current

    if (uiSizing.isMinimalUi || uiSizing.isLowMemory) {
        MinimalBackdrop(modifier = modifier, content = content)
    } else {
        CosmicBackdrop(modifier = modifier, content = content)
    }
}
