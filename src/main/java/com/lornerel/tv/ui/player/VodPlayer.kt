package com.lornerel.tv.ui.player

import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.delay

/**
 * The video surface of a movie or episode: loads [url] at [startPositionMs] unless the controller
 * already holds it, reports position and duration every second while playing, then the end or an
 * error. The player's own info overlay is used only when [onInfoDismissed] is given; its dismissal
 * is reported there and, with [returnFocusOnInfoDismiss], focus goes back to the video.
 */
@Composable
fun VodPlayer(
    controller: VodPlayerController,
    url: String?,
    modifier: Modifier = Modifier,
    startPositionMs: Long = 0L,
    returnFocusOnInfoDismiss: Boolean = false,
    onInfoDismissed: (() -> Unit)? = null,
    onEnded: () -> Unit = {},
    onError: (String) -> Unit = {},
    onProgressUpdate: (Long, Long) -> Unit = { _, _ -> },
    onPlayerViewCreated: (PlayerView) -> Unit = {},
) {
    val endedCallback by rememberUpdatedState(onEnded)
    val errorCallback by rememberUpdatedState(onError)
    val progressCallback by rememberUpdatedState(onProgressUpdate)

    LaunchedEffect(url) {
        if (url != null && url != controller.currentUrl) controller.load(url, startPositionMs)
    }

    DisposableEffect(controller) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) endedCallback()
            }

            override fun onPlayerError(error: PlaybackException) {
                errorCallback(error.message ?: error.errorCodeName)
            }
        }
        controller.player.addListener(listener)
        onDispose { controller.player.removeListener(listener) }
    }

    LaunchedEffect(controller) {
        while (true) {
            if (controller.player.isPlaying) {
                controller.updatePosition()
                progressCallback(controller.currentPosition, controller.duration)
            }
            delay(1000L)
        }
    }

    AndroidView(
        factory = { context ->
            PlayerView(context).apply {
                useController = onInfoDismissed != null
                setControllerVisibilityListener(PlayerView.ControllerVisibilityListener { visibility ->
                    if (visibility != View.VISIBLE) {
                        onInfoDismissed?.invoke()
                        if (returnFocusOnInfoDismiss) requestFocus()
                    }
                })
                onPlayerViewCreated(this)
            }
        },
        modifier = modifier,
        update = { view -> view.player = controller.player },
        onRelease = { view -> view.player = null },
    )
}
