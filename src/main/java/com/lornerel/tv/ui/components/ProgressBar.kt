package com.lornerel.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.lornerel.tv.ui.theme.LorneRelColors

/** A flat watch-progress bar: [progress] (0..1) of the width in [progressColor]. */
@Composable
fun ProgressBar(
    progress: Float,
    modifier: Modifier = Modifier,
    height: Dp = 4.dp,
    backgroundColor: Color = Color.Black.copy(alpha = 0.5f),
    progressColor: Color = LorneRelColors.SeatOrange,
) {
    Box(modifier = modifier.height(height).background(backgroundColor)) {
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(progress.coerceIn(0f, 1f))
                .background(progressColor)
        )
    }
}

/**
 * Share of [duration] already watched, 0..1. [continueWatch] is the saved position in seconds;
 * [duration] comes from the catalogue as H:MM:SS, MM:SS or plain seconds. No position, or a
 * duration that is missing, unreadable or zero, gives 0.
 */
fun calculateProgress(continueWatch: Int?, duration: String?): Float {
    val position = continueWatch ?: return 0f
    val parts = duration?.trim()?.split(":")?.map { it.toIntOrNull() ?: return 0f } ?: return 0f
    val totalSeconds = when (parts.size) {
        3 -> parts[0] * 3600 + parts[1] * 60 + parts[2]
        2 -> parts[0] * 60 + parts[1]
        1 -> parts[0]
        else -> 0
    }
    if (totalSeconds <= 0) return 0f
    return (position.toFloat() / totalSeconds).coerceIn(0f, 1f)
}
