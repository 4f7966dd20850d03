package com.lornerel.tv.ui.player

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import java.util.Locale

/**
 * One audio or subtitle track; groupIndex and trackIndex locate it in the player's current tracks
 * for a TrackSelectionOverride.
 */
data class TrackInfo(
    val groupIndex: Int,
    val trackIndex: Int,
    val name: String,
    val language: String?,
)

/**
 * The player of one movie or episode screen: its own ExoPlayer and the playback state the screen
 * draws (Compose state, so reading it recomposes).
 */
class VodPlayerController(context: Context) {

    // Extension renderers are chosen over platform decoders when both can play a format.
    val player: ExoPlayer = ExoPlayer.Builder(
        context,
        DefaultRenderersFactory(context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER),
    ).build()

    /** The URL loaded into the player; the screens clear it when they close so a reopen reloads. */
    var currentUrl: String? = null

    /** From loading a URL until it is first ready to play. */
    var isLoading by mutableStateOf(false)
        private set
    var isBuffering by mutableStateOf(false)
        private set
    var isPlaying by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var currentPosition by mutableLongStateOf(0L)
        private set

    /** Length in ms, 0 while unknown. */
    var duration by mutableLongStateOf(0L)
        private set
    var audioTracks by mutableStateOf<List<TrackInfo>>(emptyList())
        private set

    /** Selectable subtitle tracks; selecting index -1 turns subtitles off. */
    var subtitleTracks by mutableStateOf<List<TrackInfo>>(emptyList())
        private set

    init {
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                isBuffering = playbackState == Player.STATE_BUFFERING
                if (playbackState == Player.STATE_READY) isLoading = false
                updatePosition()
            }

            override fun onIsPlayingChanged(playing: Boolean) {
                isPlaying = playing
            }

            override fun onPlayerError(e: PlaybackException) {
                isLoading = false
                error = e.message ?: e.errorCodeName
            }

            override fun onTracksChanged(tracks: Tracks) {
                audioTracks = tracksOf(tracks, C.TRACK_TYPE_AUDIO)
                subtitleTracks = tracksOf(tracks, C.TRACK_TYPE_TEXT)
            }
        })
    }

    /** Loads [url] and starts it at [startPositionMs] (a saved resume point, or 0). */
    fun load(url: String, startPositionMs: Long) {
        currentUrl = url
        error = null
        isLoading = true
        currentPosition = startPositionMs
        duration = 0L
        player.setMediaItem(MediaItem.fromUri(url), startPositionMs)
        player.prepare()
        player.playWhenReady = true
    }

    fun play() = player.play()

    fun pause() = player.pause()

    fun seekTo(positionMs: Long) {
        player.seekTo(positionMs)
        // Shown at once, before the next position poll.
        currentPosition = positionMs
    }

    /** Reads position and duration from the player; C.TIME_UNSET (unknown) counts as 0. */
    fun updatePosition() {
        currentPosition = player.currentPosition.coerceAtLeast(0L)
        duration = player.duration.takeIf { it != C.TIME_UNSET }?.coerceAtLeast(0L) ?: 0L
    }

    fun selectAudioTrack(index: Int) {
        val track = audioTracks.getOrNull(index) ?: return
        player.trackSelectionParameters = select(track).build()
    }

    fun selectSubtitleTrack(index: Int) {
        val track = subtitleTracks.getOrNull(index)
        player.trackSelectionParameters = if (track == null) {
            player.trackSelectionParameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build()
        } else {
            select(track).setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).build()
        }
    }

    fun release() = player.release()

    // Replaces any earlier choice for the same track type.
    private fun select(track: TrackInfo) = player.trackSelectionParameters.buildUpon().apply {
        val groups = player.currentTracks.groups
        // The group list may be shorter now than when the selector was built.
        if (track.groupIndex < groups.size) {
            setOverrideForType(TrackSelectionOverride(groups[track.groupIndex].mediaTrackGroup, track.trackIndex))
        }
    }

    // Names fall back from the track label to its language's display name, then to a number.
    private fun tracksOf(tracks: Tracks, type: Int): List<TrackInfo> =
        tracks.groups.withIndex().filter { it.value.type == type }.flatMap { (groupIndex, group) ->
            (0 until group.length).map { i ->
                val format = group.getTrackFormat(i)
                val language = format.language
                val name = format.label?.takeIf { it.isNotBlank() }
                    ?: language?.takeIf { it.isNotBlank() }?.let { Locale(it).displayLanguage }
                    ?: "Track ${i + 1}"
                TrackInfo(groupIndex, i, name, language)
            }
        }
}

/** A player for the calling screen, released when the screen leaves the composition. */
@Composable
fun rememberVodPlayerController(): VodPlayerController {
    val context = LocalContext.current.applicationContext
    val controller = remember { VodPlayerController(context) }
    DisposableEffect(controller) {
        onDispose { controller.release() }
    }
    return controller
}
