/*
 * Draws a screen's top bar as one row: a back arrow that calls onBack, the title in the theme's
 * headlineMedium style, then a weighted spacer that pushes the caller's actions to the right edge.
 */
package com.lornerel.tv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The bar at the top of a screen: a back button calling [onBack], the screen's [title], and the
 * screen's own [actions] at the end.
 */
@Composable
fun ScreenTitleBar(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    actions: @Composable RowScope.() -> Unit = {},
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
        }
        TvText(text = title, color = Color.White, style = TvMaterialTheme.typography.headlineMedium)
        // The spacer takes all leftover width, so the actions sit at the end however long the
        // title is; with no actions, the row ends in empty space.
        Spacer(modifier = Modifier.weight(1f))
        actions()
    }
}
