package com.lornerel.tv.ui.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lornerel.tv.ui.components.TvCard
import com.lornerel.tv.ui.components.TvCardDefaults
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.theme.LorneRelColors

// Option row composable: draws one selectable entry with a focus border, a leading
// slot, a title and subtitle, and a check mark when it is selected.
@Composable
private fun OptionRow(
    item: OptionItem,
    isSelected: Boolean = false,
    widthFraction: Float = 0.8f,
) {
    // Focus is tracked here rather than taken from the card's styling, because the border below is
    // drawn by the inner Box and needs to know when the row gains or loses focus.
    val focused = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(24.dp)
    val borderColor = if (focused.value) Color.White else LorneRelColors.Overlay20
    val borderWidth = if (focused.value) 2.dp else 1.dp

    // The card's own border is zero-width and transparent so that only the inner Box's stroke
    // shows: 2dp white when focused, 1dp overlay otherwise.
    TvCard(
        onClick = item.onClick,
        modifier = Modifier
            .fillMaxWidth(widthFraction)
            .wrapContentWidth(Alignment.CenterHorizontally)
            .onFocusChanged { focused.value = it.isFocused },
        shape = shape,
        colors = TvCardDefaults.cardColors(containerColor = Color.Transparent),
        border = BorderStroke(0.dp, Color.Transparent),
    ) {
        // The border comes before the clip, so the clip shapes the background and content but not
        // the stroke.
        Box(
            modifier = Modifier
                .border(borderWidth, borderColor, shape)
                .clip(shape)
                .background(LorneRelColors.MidnightPlum.copy(alpha = 0.85f))
                .padding(horizontal = 20.dp, vertical = 16.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // The leading slot is a fixed 48dp square, so titles line up across rows whatever
                // the leading content is.
                Box(
                    modifier = Modifier.size(48.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    item.leading()
                }
                Spacer(Modifier.width(16.dp))
                // Weight 1 gives the text all the width the leading slot and check mark leave, so
                // a long title is cut off with an ellipsis instead of pushing the check mark out.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    TvText(
                        text = item.title,
                        color = Color.White,
                        style = TvMaterialTheme.typography.titleMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // A blank subtitle drops both the gap and the second line, leaving a
                    // title-only row.
                    if (item.subtitle.isNotBlank()) {
                        Spacer(Modifier.height(4.dp))
                        TvText(
                            text = item.subtitle,
                            color = Color.White.copy(alpha = 0.7f),
                            style = TvMaterialTheme.typography.bodyMedium,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                }
                // The check mark and its 12dp gap are added only when the row is selected.
                if (isSelected) {
                    Spacer(Modifier.width(12.dp))
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .background(LorneRelColors.SeatOrange, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        TvText(
                            text = "\u2713",
                            color = Color.White,
                            style = TvMaterialTheme.typography.titleMedium,
                        )
                    }
                }
            }
        }
    }
}
