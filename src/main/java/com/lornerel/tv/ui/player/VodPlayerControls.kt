/*
 * Draws the on-screen parts of the movie and episode players: the controls overlay, the two
 * track-choice dialogs and the loading cover. Playback state comes in as parameters and every
 * action goes out through callbacks, so the caller owns the position, the seek preview and which
 * dialog is open. The seek bar holds its preview as an offset that is added to the reported
 * position, not as an absolute time. Both selector dialogs build on one private list dialog, which
 * reports the chosen index and then closes itself. formatTime renders every time label.
 */
package com.lornerel.tv.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.lornerel.tv.ui.components.ProgressBar
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.theme.LorneRelColors

/**
 * The controls overlay of the movie and episode players: title, seek bar with times, and the
 * rewind, play/pause, forward, audio and subtitle buttons. Play/pause takes focus when the overlay
 * opens. On the focused seek bar Left/Right move a preview 10 s at a time ([onSeekingChange] with
 * the offset from [currentPosition]) and Enter seeks there.
 */
@Composable
fun VodPlayerControls(
    title: String,
    subtitle: String,
    isPlaying: Boolean,
    currentPosition: Long,
    duration: Long,
    seekPreview: Long,
    onPlayPauseClick: () -> Unit,
    onRewindClick: () -> Unit,
    onForwardClick: () -> Unit,
    onSeek: (Long) -> Unit,
    onSeekingChange: (Boolean, Long) -> Unit,
    onAudioClick: () -> Unit,
    onSubtitleClick: () -> Unit,
) {
    // Keyed on Unit, so play/pause takes focus only when the overlay enters the composition, not
    // on each recomposition.
    val playPauseFocus = remember { FocusRequester() }
    LaunchedEffect(Unit) { playPauseFocus.requestFocus() }
    // Because the preview is an offset, the bar and the left time label keep moving with playback
    // while a preview is held. For example, a position of 60000 with a preview of 20000 shows
    // 80000, "01:20".
    val shownPosition = currentPosition + seekPreview
    // Drives only the white border, since the bar has no focus look of its own.
    var seekBarFocused by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(LorneRelColors.MidnightPlum.copy(alpha = 0.85f), RoundedCornerShape(16.dp))
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        TvText(title, color = Color.White, style = TvMaterialTheme.typography.headlineSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (subtitle.isNotEmpty()) {
            TvText(subtitle, color = Color.White.copy(alpha = 0.7f), style = TvMaterialTheme.typography.bodyMedium)
        }
        // A duration of 0 means the length is not known yet; that case shows an empty bar instead
        // of dividing by zero. For example, 80000 of 3600000 gives about 0.022.
        ProgressBar(
            progress = if (duration > 0) shownPosition.toFloat() / duration else 0f,
            modifier = Modifier
                .fillMaxWidth()
                .border(2.dp, if (seekBarFocused) Color.White else Color.Transparent)
                .onFocusChanged {
                    seekBarFocused = it.isFocused
                    // Leaving the bar drops an unconfirmed preview.
                    if (!it.isFocused && seekPreview != 0L) onSeekingChange(false, 0L)
                }
                .onKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                    // Only KeyDown reaches here. Each Left or Right steps from the shown position,
                    // not the real one, so repeated presses add up. From 60000 with no preview,
                    // Right sends an offset of 10000, and a second Right sends 20000. Returning
                    // true consumes the key, so focus stays on the bar instead of moving sideways.
                    when (event.key) {
                        Key.DirectionLeft, Key.DirectionRight -> {
                            val step = if (event.key == Key.DirectionRight) 10_000L else -10_000L
                            // The target is clamped to 0..duration. coerceAtLeast keeps that range
                            // valid, because coerceIn throws when its maximum is below its
                            // minimum.
                            val target = (shownPosition + step).coerceIn(0L, duration.coerceAtLeast(0L))
                            onSeekingChange(true, target - currentPosition)
                            true
                        }
                        // onSeek gets the absolute shown time. Resetting the preview to 0
                        // afterwards makes the display fall back to the real position.
                        Key.Enter, Key.DirectionCenter -> {
                            onSeek(shownPosition)
                            onSeekingChange(false, 0L)
                            true
                        }
                        else -> false
                    }
                }
                .focusable(),
            height = 8.dp,
            backgroundColor = Color.White.copy(alpha = 0.25f),
            progressColor = LorneRelColors.SeatOrange,
        )
        // Both labels go through formatTime, so an unknown duration of 0 shows as "00:00".
        Row(modifier = Modifier.fillMaxWidth()) {
            TvText(formatTime(shownPosition), color = Color.White, style = TvMaterialTheme.typography.labelLarge)
            Spacer(modifier = Modifier.weight(1f))
            TvText(formatTime(duration), color = Color.White, style = TvMaterialTheme.typography.labelLarge)
        }
        // The weighted spacer pushes the audio and subtitle buttons to the far end of the row.
        // Only play/pause carries the focus requester.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            ControlButton(Icons.Filled.Replay10, "Rewind 10 seconds", onRewindClick)
            ControlButton(
                if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                if (isPlaying) "Pause" else "Play",
                onPlayPauseClick,
                Modifier.focusRequester(playPauseFocus),
            )
            ControlButton(Icons.Filled.Forward10, "Forward 10 seconds", onForwardClick)
            Spacer(modifier = Modifier.weight(1f))
            ControlButton(Icons.Filled.Audiotrack, "Audio", onAudioClick)
            ControlButton(Icons.Filled.Subtitles, "Subtitles", onSubtitleClick)
        }
    }
}

/**
 * An icon button with a rounded highlight behind it while focused. The focus flag is kept per
 * button in its own remembered state.
 */
@Composable
private fun ControlButton(icon: ImageVector, label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    var focused by remember { mutableStateOf(false) }
    IconButton(
        onClick = onClick,
        modifier = modifier
            .onFocusChanged { focused = it.isFocused }
            .background(if (focused) LorneRelColors.SoftSky.copy(alpha = 0.35f) else Color.Transparent, RoundedCornerShape(50)),
    ) {
        Icon(icon, contentDescription = label, tint = Color.White)
    }
}

/** Lists the audio tracks; choosing one selects it by its index in [tracks] and closes the list. */
@Composable
fun AudioTrackSelectorDialog(tracks: List<TrackInfo>, onTrackSelected: (Int) -> Unit, onDismiss: () -> Unit) {
    // The list index is passed straight through. With no tracks, the dialog shows the empty text
    // and has no button to focus.
    TrackSelectorDialog("Audio", tracks.map { it.name }, "No audio tracks", onDismiss, onTrackSelected)
}

/** Lists "Off" and the subtitle tracks; "Off" selects index -1, which turns subtitles off. */
@Composable
fun SubtitleSelectorDialog(tracks: List<TrackInfo>, onTrackSelected: (Int) -> Unit, onDismiss: () -> Unit) {
    // Every position shifts down by one. With [Off, English, French], choosing French (position 2)
    // sends 1 and Off sends -1. There is no empty text because "Off" is always in the list.
    TrackSelectorDialog("Subtitles", listOf("Off") + tracks.map { it.name }, null, onDismiss) { index ->
        onTrackSelected(index - 1)
    }
}

/**
 * Shows one text button per name. A click calls onSelected before onDismiss, so the choice is
 * reported before the caller closes the dialog. The first button takes focus.
 */
@Composable
private fun TrackSelectorDialog(
    title: String,
    names: List<String>,
    emptyText: String?,
    onDismiss: () -> Unit,
    onSelected: (Int) -> Unit,
) {
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .widthIn(min = 320.dp)
                .background(LorneRelColors.MidnightPlum, RoundedCornerShape(16.dp))
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            TvText(title, color = Color.White, style = TvMaterialTheme.typography.titleLarge)
            // When emptyText is null, an empty list shows only the title.
            if (names.isEmpty() && emptyText != null) {
                TvText(emptyText, color = Color.White.copy(alpha = 0.7f), style = TvMaterialTheme.typography.bodyLarge)
            }
            // Attached only to the item at index 0, so it has a target only when the list is
            // non-empty.
            val firstFocus = remember { FocusRequester() }
            LazyColumn {
                itemsIndexed(names) { index, name ->
                    TextButton(
                        onClick = {
                            onSelected(index)
                            onDismiss()
                        },
                        modifier = if (index == 0) Modifier.focusRequester(firstFocus) else Modifier,
                    ) {
                        TvText(name, color = Color.White, style = TvMaterialTheme.typography.bodyLarge)
                    }
                }
            }
            // Focus is requested only when a first item exists to hold the requester, because
            // Compose throws when an unattached FocusRequester is asked for focus.
            LaunchedEffect(names.isNotEmpty()) { if (names.isNotEmpty()) firstFocus.requestFocus() }
        }
    }
}

/** A full-size overlay with a spinner and [message]; the first load hides the video, buffering only dims it. */
@Composable
fun PlayerLoadingIndicator(message: String, isBuffering: Boolean, modifier: Modifier = Modifier) {
    // The caller's modifier sets the size; only the background opacity depends on isBuffering.
    Box(
        modifier = modifier.background(Color.Black.copy(alpha = if (isBuffering) 0.4f else 1f)),
        contentAlignment = Alignment.Center,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(16.dp)) {
            CircularProgressIndicator(color = LorneRelColors.SoftSky)
            TvText(message, color = Color.White, style = TvMaterialTheme.typography.titleMedium)
        }
    }
}

// 3725000 ms gives "1:02:05", 65000 ms gives "01:05".
private fun formatTime(millis: Long): String {
    // Negative input counts as 0, and milliseconds are truncated: 65999 gives 65 s, "01:05".
    val totalSeconds = millis.coerceAtLeast(0L) / 1000
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60
    // The hours are not padded, but the minutes always use two digits: 3725 s gives 1 h, 2 min and
    // 5 s.
    return if (hours > 0) "%d:%02d:%02d".format(hours, minutes, seconds) else "%02d:%02d".format(minutes, seconds)
}
