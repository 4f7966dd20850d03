/*
 * Plays one series episode full screen on a TV, with a `VodPlayerController` remembered in this
 * composable doing the playback. Local flags drive the overlays: controls, auto-hide, exit prompt,
 * track dialogs and the seek label. `LaunchedEffect` timers clear those flags, and the Back
 * handler unwinds them in a fixed order. Keys reach the root `Box` through `onPreviewKeyEvent`,
 * which consumes centre, left and right only while the controls are hidden; otherwise the controls
 * get the D-pad. `VodPlayer` sends progress and end of playback up through `onProgressUpdate` and
 * `onEpisodeEnded`, and a null episode stops the player and hides everything.
 */
package com.lornerel.tv.ui.series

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
import com.lornerel.data.model.EpisodeEntity
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.player.AudioTrackSelectorDialog
import com.lornerel.tv.ui.player.PlayerLoadingIndicator
import com.lornerel.tv.ui.player.SubtitleSelectorDialog
import com.lornerel.tv.ui.player.VodPlayer
import com.lornerel.tv.ui.player.VodPlayerController
import com.lornerel.tv.ui.player.VodPlayerControls
import com.lornerel.tv.ui.player.rememberVodPlayerController
import com.lornerel.tv.ui.theme.LorneRelColors
import kotlinx.coroutines.delay

@Composable
fun EpisodePlayerScreen(
    episode: EpisodeEntity?,
    onDismiss: () -> Unit,
    onProgressUpdate: (episodeId: Int, position: Long, duration: Long) -> Unit = { _, _, _ -> },
    onEpisodeEnded: (EpisodeEntity) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Holds messages from `VodPlayer`'s `onError`; the overlay shows it only when
    // `playerController.error` is null.
    var localError by remember { mutableStateOf<String?>(null) }
    var showExitConfirmation by remember { mutableStateOf(false) }
    var showControls by remember { mutableStateOf(false) }
    var playerView by remember { mutableStateOf<PlayerView?>(null) }
    var showAudioSelector by remember { mutableStateOf(false) }
    var showSubtitleSelector by remember { mutableStateOf(false) }
    // Set to false while the progress bar is being dragged, so the hide timer below skips its
    // delay until the drag ends.
    var autoHideControls by remember { mutableStateOf(true) }
    var seekIndicator by remember { mutableStateOf<String?>(null) }
    // A key of the hide-timer effect, so each increment cancels the running 5-second delay and
    // starts a new one even when the two flags have not changed.
    var controlsKeepAliveVersion by remember { mutableStateOf(0) }
    
    val playerController = rememberVodPlayerController()
    val focusRequester = remember { FocusRequester() }
    
    // Keyed on the id alone, so switching to another episode clears the old error and takes focus
    // for key handling, while a new entity with the same id does not rerun this.
    LaunchedEffect(episode?.id) {
        if (episode != null) {
            localError = null
            focusRequester.requestFocus()
        }
    }
    
    // Keyed on the whole entity; on null it pauses and stops the player and clears the
    // controller's `currentUrl`, and since nothing is composed for a null episode, playback must
    // be halted here.
    LaunchedEffect(episode) {
        if (episode == null) {
            playerController.pause()
            playerController.player.stop()
            playerController.currentUrl = null
        }
    }
    
    // The prompt lasts 3 seconds; a second Back within that window calls `onDismiss`, and after it
    // the next Back shows the prompt again.
    LaunchedEffect(showExitConfirmation) {
        if (showExitConfirmation) {
            delay(3000)
            showExitConfirmation = false
        }
    }
    
    // A change to any key cancels the pending delay, so controls hide 5 seconds after the last
    // open or keep-alive bump. When they are hidden, focus goes back to the root `Box` so its key
    // handler receives the D-pad again.
    LaunchedEffect(showControls, autoHideControls, controlsKeepAliveVersion) {
        if (showControls && autoHideControls) {
            delay(5000)
            showControls = false
            autoHideControls = true
        } else if (!showControls && episode != null) {
            focusRequester.requestFocus()
        }
    }
    
    // Shows the seek label for 1 second; a repeated identical label (`"+10s"` twice) is not a
    // state change, so the effect is not restarted and the label still clears 1 second after the
    // first press.
    LaunchedEffect(seekIndicator) {
        if (seekIndicator != null) {
            delay(1000)
            seekIndicator = null
        }
    }
    
    // Back closes dialogs and controls first; exiting needs a second press
    BackHandler(enabled = episode != null) {
        // Order matters: the audio dialog, then the subtitle dialog, then the controls, each close
        // on their own Back press, and only with all of them shut does Back reach the exit prompt.
        when {
            showAudioSelector -> showAudioSelector = false
            showSubtitleSelector -> showSubtitleSelector = false
            // Restores auto-hide as well, so a drag cut short by Back does not leave the controls
            // unable to time out next time.
            showControls -> {
                showControls = false
                autoHideControls = true
            }
            showExitConfirmation -> {
                onDismiss()
            }
            else -> {
                showExitConfirmation = true
            }
        }
    }
    
    // With no episode nothing is drawn and the `BackHandler` above is disabled, so Back falls
    // through to the caller.
    if (episode != null) {
        Box(
            modifier = modifier
                .fillMaxSize()
                .background(Color.Black)
                .focusRequester(focusRequester)
                .focusable()
                .onPreviewKeyEvent { keyEvent ->
                    var handled = false
                    // Only key-down events are acted on; returning false for everything else lets
                    // key-up and unhandled keys reach focused children.
                    if (keyEvent.type == KeyEventType.KeyDown) {
                        when (keyEvent.key) {
                            // Consumed only when the controls are hidden; while they show, Enter
                            // and centre reach the focused control button instead.
                            Key.Enter, Key.DirectionCenter -> {
                                if (!showControls) {
                                    showControls = true
                                    autoHideControls = true
                                    controlsKeepAliveVersion++
                                    handled = true
                                }
                            }
                            Key.DirectionRight -> {
                                if (!showControls) {
                                    // Example: at 95,000 ms of a 100,000 ms episode, 105,000 is
                                    // capped to 100,000; with a duration of 0 or less (unknown)
                                    // there is no upper cap.
                                    val newPos = (playerController.currentPosition + 10000)
                                        .coerceAtMost(playerController.duration.takeIf { it > 0 } ?: Long.MAX_VALUE)
                                    playerController.seekTo(newPos)
                                    seekIndicator = "+10s"
                                    handled = true
                                }
                            }
                            Key.DirectionLeft -> {
                                if (!showControls) {
                                    // Example: at 4,000 ms, 4,000 − 10,000 = −6,000 is raised to
                                    // 0.
                                    val newPos = (playerController.currentPosition - 10000).coerceAtLeast(0)
                                    playerController.seekTo(newPos)
                                    seekIndicator = "-10s"
                                    handled = true
                                }
                            }
                        }
                    }
                    handled
                }
        ) {
            // `continue_watch` is treated as seconds and converted to milliseconds, e.g. 125 →
            // 125,000; null means start at 0. It is remembered per episode so recompositions keep
            // the same start.
            val resumePosition = remember(episode) { (episode.continue_watch ?: 0).toLong() * 1000 }
            
            // When playback ends, it first reports position and duration 0 for the episode, then
            // calls `onEpisodeEnded`; progress ticks with an unknown duration (0 or less) are
            // dropped.
            VodPlayer(
                controller = playerController,
                url = episode.episode_url,
                modifier = Modifier.fillMaxSize(),
                startPositionMs = resumePosition,
                returnFocusOnInfoDismiss = false,
                onEnded = {
                    onProgressUpdate(episode.id, 0L, 0L)
                    onEpisodeEnded(episode)
                },
                onError = { localError = it },
                onProgressUpdate = { position, duration ->
                    if (duration > 0) {
                        onProgressUpdate(episode.id, position, duration)
                    }
                },
                onPlayerViewCreated = { playerView = it }
            )
            
            // Picks the message. During loading with a resume point it reads e.g. "Resuming from
            // 2:05" for 125,000 ms, and during loading without one it reads "Loading episode".
            // Buffering after load shows "Buffering".
            if (playerController.isLoading || playerController.isBuffering) {
                val loadingMessage = if (playerController.isLoading && resumePosition > 0) {
                    "Resuming from ${formatResumeTime(resumePosition)}"
                } else if (playerController.isLoading) {
                    "Loading episode"
                } else {
                    "Buffering"
                }
                
                PlayerLoadingIndicator(
                    message = loadingMessage,
                    isBuffering = playerController.isBuffering,
                    modifier = Modifier.fillMaxSize()
                )
            }
            
            // The controller's error takes precedence over the local one; this overlay is drawn
            // above the loading indicator and below the controls and dialogs.
            val displayError = playerController.error ?: localError
            if (displayError != null) {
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
                            style = TvMaterialTheme.typography.headlineMedium,
                            color = Color.White
                        )
                        TvText(
                            text = displayError,
                            style = TvMaterialTheme.typography.bodyLarge,
                            color = Color.White.copy(alpha = 0.7f)
                        )
                        TvText(
                            text = "Episode: ${episode.episode_name}",
                            style = TvMaterialTheme.typography.bodyMedium,
                            color = Color.White.copy(alpha = 0.6f)
                        )
                        TvText(
                            text = "Press Back to exit",
                            style = TvMaterialTheme.typography.bodyMedium,
                            color = Color.White.copy(alpha = 0.5f)
                        )
                    }
                }
            }
            
            // Controls stay out of sight while the exit prompt shows, even if `showControls` is
            // true, and slide in from half their own height.
            AnimatedVisibility(
                visible = showControls && !showExitConfirmation,
                enter = fadeIn() + slideInVertically { it / 2 },
                exit = fadeOut() + slideOutVertically { it / 2 },
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(32.dp)
            ) {
                EpisodePlayerControls(
                    episode = episode,
                    playerController = playerController,
                    hideControls = { showControls = false },
                    setAutoHideControls = { autoHideControls = it },
                    keepAliveVersion = controlsKeepAliveVersion,
                    onSeekIndicator = { seekIndicator = it },
                    onShowAudioSelector = { showAudioSelector = true },
                    onShowSubtitleSelector = { showSubtitleSelector = true }
                )
            }
            
            // Drawn after the controls so each dialog sits above them; Back closes these before
            // anything else.
            if (showAudioSelector) {
                AudioTrackSelectorDialog(
                    tracks = playerController.audioTracks,
                    onTrackSelected = { index -> playerController.selectAudioTrack(index) },
                    onDismiss = { showAudioSelector = false }
                )
            }
            
            if (showSubtitleSelector) {
                SubtitleSelectorDialog(
                    tracks = playerController.subtitleTracks,
                    onTrackSelected = { index -> playerController.selectSubtitleTrack(index) },
                    onDismiss = { showSubtitleSelector = false }
                )
            }
            
            // Placed after the dialogs, so the label is drawn above them and above the controls.
            if (seekIndicator != null) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Box(
                        modifier = Modifier
                            .background(
                                Color.Black.copy(alpha = 0.7f),
                                RoundedCornerShape(16.dp)
                            )
                            .padding(horizontal = 32.dp, vertical = 20.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        TvText(
                            text = seekIndicator!!,
                            style = TvMaterialTheme.typography.displaySmall,
                            color = Color.White
                        )
                    }
                }
            }
            
            // Drawn last, so the prompt bar covers everything at the bottom edge.
            if (showExitConfirmation) {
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
                            style = TvMaterialTheme.typography.headlineSmall,
                            color = Color.White
                        )
                    }
                }
            }
        }
    }
}

/**
 * Truncates to whole seconds: 3,725,000 ms → "1:02:05", 125,000 → "2:05", 45,000 → "45s".
 * `String.format` uses the default locale.
 */
private fun formatResumeTime(milliseconds: Long): String {
    val totalSeconds = milliseconds / 1000
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60
    return if (hours > 0) {
        String.format("%d:%02d:%02d", hours, minutes, seconds)
    } else if (minutes > 0) {
        String.format("%d:%02d", minutes, seconds)
    } else {
        "${seconds}s"
    }
}

/**
 * Fills `VodPlayerControls` from the controller's live state. Buttons go straight to the
 * controller, while seek labels and the auto-hide flag go back to the screen through the
 * callbacks.
 */
@Composable
private fun EpisodePlayerControls(
    episode: EpisodeEntity,
    playerController: VodPlayerController,
    hideControls: () -> Unit,
    setAutoHideControls: (Boolean) -> Unit,
    keepAliveVersion: Int,
    onSeekIndicator: (String) -> Unit,
    onShowAudioSelector: () -> Unit,
    onShowSubtitleSelector: () -> Unit
) {
    // As in MoviePlayerScreen. While the progress bar is being dragged the controls do not hide;
    // turning auto-hide back on at the end restarts their hide timer.
    var seekPreview by remember { mutableStateOf(0L) }
    // The subtitle reads e.g. "Season 2 • Episode 5". Rewind and forward use the same 10-second
    // clamps as the D-pad handler, so both paths stay within 0 and a known duration.
    VodPlayerControls(
        title = episode.episode_name,
        subtitle = "Season ${episode.season_number} • Episode ${episode.episode_number}",
        isPlaying = playerController.isPlaying,
        currentPosition = playerController.currentPosition,
        duration = playerController.duration,
        seekPreview = seekPreview,
        onPlayPauseClick = {
            if (playerController.isPlaying) playerController.pause() else playerController.play()
        },
        onRewindClick = {
            playerController.seekTo((playerController.currentPosition - 10000).coerceAtLeast(0))
            onSeekIndicator("-10s")
        },
        onForwardClick = {
            val maxDuration = playerController.duration.takeIf { it > 0 } ?: Long.MAX_VALUE
            playerController.seekTo((playerController.currentPosition + 10000).coerceAtMost(maxDuration))
            onSeekIndicator("+10s")
        },
        onSeek = { position -> playerController.seekTo(position) },
        onSeekingChange = { isSeeking, previewOffset ->
            seekPreview = previewOffset
            setAutoHideControls(!isSeeking)
        },
        onAudioClick = onShowAudioSelector,
        onSubtitleClick = onShowSubtitleSelector
    )
}
