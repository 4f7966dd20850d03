package com.lornerel.tv.ui.settings

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lornerel.tv.ui.components.TvCard
import com.lornerel.tv.ui.components.TvCardDefaults
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.theme.LocalUiSizing
import com.lornerel.tv.ui.theme.LorneRelColors

@Composable
private fun CategoryChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // With a sizing scale of 1.25, padding becomes 20dp horizontal and 15dp vertical.
    val uiSizing = LocalUiSizing.current
    val cardScale = uiSizing.scale
    // Paddings follow the current UI sizing scale
    val horizontalPadding = 16.dp * cardScale
    val verticalPadding = 12.dp * cardScale

    var focused by remember { mutableStateOf(false) }
    // True only while the chip is neither focused nor selected; that state gets scale 1.0 and the
    // dim border.
    val active = !focused && !selected

    // The background reflects only selection; focus is shown through scale and border alone.
    val bg = when {
        selected -> LorneRelColors.VioletIndigo.copy(alpha = 0.35f)
        else -> LorneRelColors.MidnightPlum
    }
    val aniBg by animateColorAsState(targetValue = bg, label = "catBg")
    // Focused or selected chips grow by 6% (1.06), so a 200dp-wide chip draws at 212dp.
    val aniScale by animateFloatAsState(targetValue = if (active) 1.0f else 1.06f, label = "catScale")
    val shape = RoundedCornerShape(14.dp)

    // scale() comes before border() so the outline grows with the card, and onFocusChanged
    // precedes focusable() so it sees that node's focus changes.
    TvCard(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .scale(aniScale)
            .onFocusChanged { focused = it.isFocused }
            .border(
                width = 1.5.dp,
                brush = Brush.linearGradient(
                    listOf(
                        if (active) LorneRelColors.Overlay20 else LorneRelColors.SoftSky,
                        if (active) LorneRelColors.Overlay20 else LorneRelColors.VioletIndigo
                    )
                ),
                shape = shape
            )
            .focusable(),
        shape = shape,
        colors = TvCardDefaults.cardColors(aniBg)
    ) {
        Row(
            modifier = Modifier.padding(horizontal = horizontalPadding, vertical = verticalPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A single ellipsized line keeps every chip the same height.
            TvText(
                text = text,
                color = Color.White,
                style = TvMaterialTheme.typography.titleMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

@Composable
private fun PanelHeader(title: String, subtitle: String) {
    // These paddings are fixed dp and do not follow LocalUiSizing, unlike the chips.
    Column(
        modifier = Modifier.padding(horizontal = 22.dp, vertical = 18.dp),
    ) {
        TvText(text = title, color = Color.White, style = TvMaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(6.dp))
        TvText(
            text = subtitle,
            color = Color.White.copy(alpha = 0.7f),
            style = TvMaterialTheme.typography.bodyMedium,
        )
    }
}
