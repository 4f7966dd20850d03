/*
 * Plays a single movie full screen and layers its own remote-control handling, loading, error,
 * seek, control and exit overlays over a VodPlayer driven by a shared player controller. Many
 * pieces of remembered state are read by LaunchedEffect timers, which hide overlays, grow
 * long-press seek amounts and move focus back to the root Box. Key events on that focused Box
 * either start a long-press seek or open the controls. The controls, dialogs and Back handler then
 * change the same state flags. Watch progress goes out through onProgressUpdate together with the
 * movie id.
 */
package com.lornerel.tv.ui.movies

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.media3.ui.PlayerView
import com.lornerel.data.model.MovieEntity
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.player.AudioTrackSelectorDialog
import com.lornerel.tv.ui.player.PlayerLoadingIndicator
import com.lornerel.tv.ui.player.SubtitleSelectorDialog
import com.lornerel.tv.ui.player.VodPlayer
import com.lornerel.tv.ui.player.VodPlayerControls
import com.lornerel.tv.ui.player.rememberVodPlayerController
import com.lornerel.tv.ui.theme.LorneRelColors
import kotlinx.coroutines.delay

/**
 * Movie player screen with full VOD controls
 * 
 * Features:
 * - Resume support with loading indicator
 * - Play/pause controls
 * - Seek with D-pad
 * - Auto-hiding controls overlay
 * - Exit confirmation on Back
 */
@Composable
fun MoviePlayerScreen(
    movie: MovieEntity?,
    onDismiss: () -> Unit,
    onProgressUpdate: (Int, Long, Long) -> Unit = { _, _, _ -> },
    modifier: Modifier = Modifier
) {
    // Local state
    var localError by remember { mutableStateOf<String?>(null) }
    // Back works in two steps. The first unhandled Back press sets this flag, and a second press
    // while it is still true calls onDismiss. An effect below clears it again after three seconds.
    var showExitConfirmation by remember { mutableStateOf(false) }
    
    // Player controller
    val playerController = rememberVodPlayerController()
    
    // PlayerView reference
    var playerView by remember { mutableStateOf<PlayerView?>(null) }
    // Attached to the root Box, whose onPreviewKeyEvent handles all D-pad seeking. Focus has to be
    // moved back here whenever controls hide, or key presses stop reaching that handler.
    val focusRequester = remember { FocusRequester() }
    
    // Keying the effect below on the id, not on the whole entity, means a new entity object for
    // the same movie does not clear the error again or re-request focus.
    val movieId = movie?.id

    // Clear any previous error and request focus when a movie starts playing
    LaunchedEffect(movieId) {
        // The null check guards the case where the id changes to null. Only a real movie resets
        // the local error and takes focus for key handling.
        if (movie != null) {
            localError = null
            focusRequester.requestFocus()
        }
    }
    
    // Stop playback when player closes
    LaunchedEffect(movie) {
        // When the movie becomes null, the composable below draws nothing. The player is paused
        // and stopped, and currentUrl is cleared, so playback does not go on with no screen and so
        // the same URL counts as new if it is opened again.
        if (movie == null) {
            playerController.pause()
            playerController.player.stop()
            playerController.currentUrl = null
        }
    }
    
    // Hide exit confirmation again after a while
    LaunchedEffect(showExitConfirmation) {
        // Setting the flag to true starts a three-second timer. Another Back press within that
        // window finds the flag still true and exits. If the flag goes false early, the effect
        // restarts and the pending delay is cancelled.
        if (showExitConfirmation) {
            delay(3000L) // Auto-dismiss after 3 seconds
            showExitConfirmation = false
        }
    }
    
    // Dialog visibility state
    var showAudioSelector by remember { mutableStateOf(false) }
    var showSubtitleSelector by remember { mutableStateOf(false) }
    
    // Auto-hide controls after inactivity (disabled when interacting with progress bar)
    var showControls by remember { mutableStateOf(false) }
    // Only set to true in the code shown. It is still part of the auto-hide effect's keys and
    // condition, so setting it to false would keep the controls on screen.
    var autoHideControls by remember { mutableStateOf(true) }
    var seekIndicator by remember { mutableStateOf<String?>(null) }
    // Bumping this counter changes the auto-hide effect's key. That cancels the running
    // five-second delay and starts a new one, so each interaction keeps the controls visible for
    // another five seconds.
    var controlsKeepAliveVersion by remember { mutableStateOf(0) }
    var isLongPressingForward by remember { mutableStateOf(false) }
    var isLongPressingRewind by remember { mutableStateOf(false) }
    // Shared by forward and rewind long presses. Each press start resets it to 10 seconds, and key
    // release applies it and sets it back to 0.
    var longPressSeekAmount by remember { mutableStateOf(0L) } // Track accumulated seek amount
    var isProgressBarSeeking by remember { mutableStateOf(false) } // Track if user is seeking
    var seekPreviewOffset by remember { mutableStateOf(0L) } // Preview offset during seeking
    
    // The effect restarts whenever any key changes, which cancels a pending hide. Hiding waits
    // five seconds, and it never happens while a long-press seek or a progress-bar drag is active.
    // When the controls are hidden and a movie is shown, focus returns to the root Box so D-pad
    // seeking works again.
    LaunchedEffect(showControls, autoHideControls, controlsKeepAliveVersion, isLongPressingForward, isLongPressingRewind, isProgressBarSeeking) {
        // Don't auto-hide when long-pressing seek or interacting with progress bar
        if (showControls && autoHideControls && !isLongPressingForward && !isLongPressingRewind && !isProgressBarSeeking) {
            delay(5000L)
            // Double-check we're still not seeking before hiding
            if (!isLongPressingForward && !isLongPressingRewind && !isProgressBarSeeking) {
                showControls = false
                autoHideControls = true
            }
        } else if (!showControls && movie != null) {
            // Return focus to movie screen when controls hide
            focusRequester.requestFocus()
        }
    }
    // The indicator clears one second after its last change once no long press is active. On key
    // release, the flag change restarts this effect, so the final amount stays on screen one more
    // second after the seek is applied.
    LaunchedEffect(seekIndicator, isLongPressingForward, isLongPressingRewind) {
        // Don't hide seek indicator while long-pressing
        if (seekIndicator != null && !isLongPressingForward && !isLongPressingRewind) {
            delay(1000L)
            seekIndicator = null
        }
    }
    
    // Dynamic seek speed: increases exponentially while holding
    LaunchedEffect(isLongPressingForward) {
        // With a 10 s start, the amount after the first 400 ms is +30s (step 20 s), then +70s,
        // +150s and +270s (step capped at 120 s), and after that it grows by 120 s every 300 ms. A
        // tap released before 400 ms still seeks 10 s, because release applies whatever amount has
        // built up.
        if (isLongPressingForward) {
            // Reset seek amount and start with 10 seconds
            longPressSeekAmount = 10_000L
            seekIndicator = "+${longPressSeekAmount / 1000}s"
            
            delay(400) // Initial repeat delay
            
            // Keep growing the seek amount while the key is held
            var currentSeekStep = 10_000L
            while (isLongPressingForward) {
                // Double the seek step every iteration (max 2 minutes per step)
                currentSeekStep = (currentSeekStep * 2).coerceAtMost(120_000L)
                longPressSeekAmount += currentSeekStep
                
                seekIndicator = "+${longPressSeekAmount / 1000}s"
                
                delay(300)
            }
        }
    }
    
    // Mirrors the forward effect, with the sign shown as minus. The same 10 → 30 → 70 → 150 → 270
    // second growth applies. Clearing the flag on key release restarts this effect, which cancels
    // the loop.
    LaunchedEffect(isLongPressingRewind) {
        if (isLongPressingRewind) {
            // Reset seek amount and start with 10 seconds
            longPressSeekAmount = 10_000L
            seekIndicator = "-${longPressSeekAmount / 1000}s"
            
            delay(400) // Initial repeat delay
            
            // Keep growing the seek amount while the key is held
            var currentSeekStep = 10_000L
            while (isLongPressingRewind) {
                // Double the seek step every iteration (max 2 minutes per step)
                currentSeekStep = (currentSeekStep * 2).coerceAtMost(120_000L)
                longPressSeekAmount += currentSeekStep
                
                seekIndicator = "-${longPressSeekAmount / 1000}s"
                
                delay(300)
            }
        }
    }
    
    // Back button handler for player
    BackHandler(enabled = movie != null) {
        // Close dialogs first, then controls, then confirm exit
        when {
            // Branch order sets priority. Open dialogs close first, then visible controls, and
            // only after those does Back arm or confirm the exit. A Back press that closes
            // controls does not arm the exit confirmation.
            showAudioSelector -> {
                showAudioSelector = false
            }
            showSubtitleSelector -> {
                showSubtitleSelector = false
            }
            showControls -> {
                showControls = false
                autoHideControls = true
            }
            showExitConfirmation -> {
                // Second back press - exit player
                onDismiss()
            }
            else -> {
                // First back press - show confirmation
                showExitConfirmation = true
            }
        }
    }
    
    // With no movie, nothing is composed, and the BackHandler above is disabled because it depends
    // on the same null check.
    if (movie != null) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(Color.Black)
                .focusRequester(focusRequester)
                .focusable()
                .onPreviewKeyEvent { event ->
                    when (event.type) {
                        KeyEventType.KeyDown -> {
                            when (event.key) {
                                // Returning true consumes the key while the controls are hidden,
                                // so the first press only reveals them. Once they are visible,
                                // returning false lets the focused control inside
                                // VodPlayerControls receive the press.
                                Key.Enter, Key.DirectionCenter -> {
                                    if (!showControls) {
                                        showControls = true
                                        autoHideControls = true
                                        controlsKeepAliveVersion++
                                        true
                                    } else {
                                        false // Let UI controls handle when visible
                                    }
                                }
                                // Auto-repeat KeyDown events keep arriving while the key is held.
                                // The guard keeps the flag from being set again, so the growth
                                // effect is not restarted. The events are still consumed so focus
                                // does not move.
                                Key.DirectionRight -> {
                                    if (!showControls) {
                                        // Start long-press forward seek
                                        if (!isLongPressingForward) {
                                            isLongPressingForward = true
                                        }
                                        true // Consume the event
                                    } else {
                                        false
                                    }
                                }
                                Key.DirectionLeft -> {
                                    if (!showControls) {
                                        // Start long-press rewind seek
                                        if (!isLongPressingRewind) {
                                            isLongPressingRewind = true
                                        }
                                        true // Consume the event
                                    } else {
                                        false
                                    }
                                }
                                else -> false
                            }
                        }
                        KeyEventType.KeyUp -> {
                            when (event.key) {
                                // Release is handled even if the controls have since become
                                // visible. It applies the built-up amount once. When the player
                                // reports no duration, the upper bound is Long.MAX_VALUE, so the
                                // seek is left unclamped at the top. For example, 60 s plus 70 s
                                // with a 100 s duration clamps to 100 s.
                                Key.DirectionRight -> {
                                    // Stop long-press seek and apply accumulated amount
                                    if (isLongPressingForward) {
                                        isLongPressingForward = false
                                        val maxDuration = playerController.duration.takeIf { it > 0 } ?: Long.MAX_VALUE
                                        val newPosition = (playerController.currentPosition + longPressSeekAmount)
                                            .coerceAtMost(maxDuration)
                                        playerController.seekTo(newPosition)
                                        longPressSeekAmount = 0L
                                        true
                                    } else {
                                        false
                                    }
                                }
                                Key.DirectionLeft -> {
                                    // Stop long-press seek and apply accumulated amount
                                    if (isLongPressingRewind) {
                                        isLongPressingRewind = false
                                        // Clamped at 0, so rewinding 150 s from 60 s seeks to the
                                        // start and never to a negative position.
                                        val newPosition = (playerController.currentPosition - longPressSeekAmount)
                                            .coerceAtLeast(0L)
                                        playerController.seekTo(newPosition)
                                        longPressSeekAmount = 0L
                                        true
                                    } else {
                                        false
                                    }
                                }
                                else -> false
                            }
                        }
                        else -> false
                    }
                }
        ) {
            // Video surface
            VodPlayer(
                controller = playerController,
                url = movie.movie_url,
                modifier = Modifier.fillMaxSize(),
                startPositionMs = (movie.continue_watch ?: 0) * 1000L,
                returnFocusOnInfoDismiss = false,
                onInfoDismissed = null,
                onEnded = {
                    // Clear progress when movie ends (set to 0)
                    onProgressUpdate(movie.id, 0L, 0L)
                    onDismiss()
                },
                onError = { error ->
                    localError = error
                },
                onProgressUpdate = { positionMs, durationMs ->
                    // Update progress in real-time
                    if (durationMs > 0) {
                        onProgressUpdate(movie.id, positionMs, durationMs)
                    }
                },
                onPlayerViewCreated = { view ->
                    playerView = view
                }
            )
            
            // Loading indicator with resume info
            if (playerController.isLoading || playerController.isBuffering) {
                // continue_watch is in seconds. For example, 3725 becomes 3725000 ms, the same
                // conversion that VodPlayer gets as its start position.
                val resumePositionMs = (movie.continue_watch ?: 0) * 1000L
                // The resume text appears only during the first load, and only when there is a
                // saved position. Buffering after playback has started always shows "Buffering".
                val loadingText = when {
                    playerController.isLoading && resumePositionMs > 0 -> {
                        "Resuming from ${formatResumeTime(resumePositionMs)}"
                    }
                    playerController.isLoading -> "Loading video"
                    else -> "Buffering"
                }
                PlayerLoadingIndicator(
                    loadingText,
                    playerController.isBuffering,
                    modifier = Modifier.fillMaxSize()
                )
            }
            
            // Error state
            val error = playerController.error ?: localError
            // An error from the player controller takes precedence over the one stored through
            // onError. The overlay covers the video, but the Back handler still works the same
            // way.
            if (error != null) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.8f)),
                    contentAlignment = Alignment.Center
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        TvText(
                            text = "Playback Error",
                            color = Color.White,
                            style = TvMaterialTheme.typography.headlineMedium
                        )
                        TvText(
                            text = error,
                            color = Color.White.copy(alpha = 0.7f),
                            style = TvMaterialTheme.typography.bodyLarge
                        )
                        TvText(
                            text = "Press Back to exit",
                            color = Color.White.copy(alpha = 0.5f),
                            style = TvMaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }
            
            // UI controls overlay
            val controlsVisible = showControls && !showExitConfirmation

            // Controls are hidden while the exit prompt shows, even if showControls is still true.
            // This keeps the prompt from being covered at the bottom of the screen.
            AnimatedVisibility(
                visible = controlsVisible,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(32.dp),
                enter = fadeIn() + slideInVertically(initialOffsetY = { it / 2 }),
                exit = fadeOut() + slideOutVertically(targetOffsetY = { it / 2 })
            ) {
                // Parse duration (in seconds) from movie entity
                val runtimeSeconds = movie.duration?.let { d ->
                    val parts = d.split(":")
                    // The number of colon-separated parts decides the format. One part is minutes
                    // ("120" → 7200 s), two are minutes and seconds ("1:45" → 105 s), and three
                    // are hours, minutes and seconds ("2:15:30" → 8130 s). A leading part that
                    // cannot be parsed gives 0, and a later one adds 0.
                    when (parts.size) {
                        1 -> parts[0].toIntOrNull()?.times(60) ?: 0
                        2 -> parts[0].toIntOrNull()?.let { minutes ->
                            minutes * 60 + (parts[1].toIntOrNull() ?: 0)
                        } ?: 0
                        3 -> parts[0].toIntOrNull()?.let { hours ->
                            hours * 3600 + (parts[1].toIntOrNull()?.times(60) ?: 0) + (parts[2].toIntOrNull() ?: 0)
                        } ?: 0
                        else -> 0
                    }
                } ?: 0
                
                val totalDurationMs = runtimeSeconds * 1000L
                
                // Build subtitle
                val movieName = movie.movie_name
                // For example, 8130 s with rating 7.4 gives "2h 15m • ⭐ 7.4", and 2700 s gives
                // "45m". The separator is added only when a runtime was written first, and ratings
                // of 0 or less are left out.
                val subtitle = buildString {
                    if (runtimeSeconds > 0) {
                        val hours = runtimeSeconds / 3600
                        val minutes = (runtimeSeconds % 3600) / 60
                        if (hours > 0) {
                            append("${hours}h ${minutes}m")
                        } else {
                            append("${minutes}m")
                        }
                    }
                    movie.rating?.let { rating ->
                        if (rating > 0.0) {
                            if (isNotEmpty()) append(" • ")
                            append(String.format("⭐ %.1f", rating))
                        }
                    }
                }
                
                // The player's own duration is used once it is known. Until then, the runtime
                // parsed from the entity stands in, or 0 if that could not be parsed.
                VodPlayerControls(
                    title = movieName,
                    subtitle = subtitle,
                    isPlaying = playerController.isPlaying,
                    currentPosition = playerController.currentPosition,
                    duration = if (playerController.duration > 0) playerController.duration else totalDurationMs,
                    seekPreview = seekPreviewOffset,
                    onPlayPauseClick = {
                        if (playerController.isPlaying) playerController.pause() 
                        else playerController.play()
                        showControls = true
                        autoHideControls = true
                        controlsKeepAliveVersion++
                    },
                    onRewindClick = {
                        val newPos = (playerController.currentPosition - 10000).coerceAtLeast(0)
                        playerController.seekTo(newPos)
                        seekIndicator = "-10s"
                        showControls = true
                        autoHideControls = true
                        controlsKeepAliveVersion++
                    },
                    onForwardClick = {
                        val maxDuration = playerController.duration.takeIf { it > 0 } ?: Long.MAX_VALUE
                        val newPos = (playerController.currentPosition + 10000).coerceAtMost(maxDuration)
                        playerController.seekTo(newPos)
                        seekIndicator = "+10s"
                        showControls = true
                        autoHideControls = true
                        controlsKeepAliveVersion++
                    },
                    onSeek = { position ->
                        playerController.seekTo(position)
                        showControls = true
                        autoHideControls = true
                        controlsKeepAliveVersion++
                    },
                    onSeekingChange = { isSeeking, previewOffset ->
                        isProgressBarSeeking = isSeeking
                        seekPreviewOffset = previewOffset
                        if (isSeeking) {
                            // Bumping the counter only when dragging starts restarts the hide
                            // timer. While isProgressBarSeeking stays true, the auto-hide effect
                            // does not hide the controls at all.
                            controlsKeepAliveVersion++
                        }
                    },
                    onAudioClick = { showAudioSelector = true },
                    onSubtitleClick = { showSubtitleSelector = true }
                )
            }
            
            // Audio track selector dialog
            if (showAudioSelector) {
                // The dialog's dismiss only clears the flag. If a Back press reaches the
                // BackHandler first, it clears the same flag, so both paths close the dialog the
                // same way.
                AudioTrackSelectorDialog(
                    tracks = playerController.audioTracks,
                    onTrackSelected = { index ->
                        playerController.selectAudioTrack(index)
                    },
                    onDismiss = {
                        showAudioSelector = false
                    }
                )
            }
            
            // Subtitle selector dialog
            if (showSubtitleSelector) {
                SubtitleSelectorDialog(
                    tracks = playerController.subtitleTracks,
                    onTrackSelected = { index ->
                        playerController.selectSubtitleTrack(index)
                    },
                    onDismiss = {
                        showSubtitleSelector = false
                    }
                )
            }
            
            // Seek indicator overlay
            if (seekIndicator != null) {
                // Drawn after the controls and dialogs, so it sits on top of them. The !! is
                // backed by the null check just above, in the same composition pass.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Box(
                        modifier = Modifier
                            .background(
                                Color.Black.copy(alpha = 0.7f),
                                shape = RoundedCornerShape(16.dp)
                            )
                            .padding(horizontal = 32.dp, vertical = 20.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        TvText(
                            text = seekIndicator!!,
                            color = Color.White,
                            style = TvMaterialTheme.typography.displaySmall
                        )
                    }
                }
            }
            
            // Exit confirmation overlay
            if (showExitConfirmation) {
                // Drawn last, so the bar covers the bottom of the screen above every other overlay
                // for the three seconds it is shown.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(LorneRelColors.MidnightPlum.copy(alpha = 0.95f))
                            .padding(vertical = 24.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        TvText(
                            text = "Press Back again to exit player",
                            color = Color.White,
                            style = TvMaterialTheme.typography.headlineSmall
                        )
                    }
                }
            }
        }
    }
}

/**
 * Format resume position for display
 */
private fun formatResumeTime(milliseconds: Long): String {
    // Output format depends on size. 3725000 ms gives "1:02:05", 125000 ms gives "2:05", and 45000
    // ms gives "45s". Integer division drops any leftover milliseconds.
    val totalSeconds = milliseconds / 1000
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60
    
    return when {
        hours > 0 -> "%d:%02d:%02d".format(hours, minutes, seconds)
        minutes > 0 -> "%d:%02d".format(minutes, seconds)
        else -> "${seconds}s"
    }
}
