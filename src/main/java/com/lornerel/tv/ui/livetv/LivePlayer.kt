package com.lornerel.tv.ui.livetv

import android.view.SurfaceView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize

/**
 * Technical details of the playing stream, shown as chips in the channel info banner. Blank
 * fields hide their chip.
 */
data class StreamInfo(
    val videoCodec: String = "",
    val videoResolution: String = "",
    val videoBitrate: String = "",
    val fps: String = "",
    val audioCodec: String = "",
    val audioChannels: String = "",
    val audioSampleRate: String = "",
    val audioBitrate: String = "",
    val droppedFrames: Int = 0,
    val bufferHealth: String = "",
)

/** One audio track of the stream, addressed by its group and its index in that group. */
data class AudioTrackInfo(
    val groupIndex: Int,
    val trackIndex: Int,
    val label: String,
    val isSelected: Boolean,
)

/** An audio track the user chose, applied by [LivePlayer] as a track selection override. */
data class AudioSelection(val groupIndex: Int, val trackIndex: Int)

/**
 * Shows the shared live player's video and reports its size, audio tracks and stream details.
 * A URL other than the one loaded is loaded here (started only with [playWhenReady]); a null URL
 * leaves the player as it is.
 */
@Composable
fun LivePlayer(
    controller: LivePlayerController,
    url: String?,
    modifier: Modifier = Modifier,
    playWhenReady: Boolean = true,
    onVideoSize: (Int, Int) -> Unit = { _, _ -> },
    onAudioTracks: (List<AudioTrackInfo>) -> Unit = {},
    onStreamInfo: (StreamInfo) -> Unit = {},
    pendingAudioSelection: AudioSelection? = null,
) {
    val player = controller.player
    LaunchedEffect(url) {
        if (url != null && url != controller.currentUrl) controller.load(url, playWhenReady)
    }
    val videoSizeCb = rememberUpdatedState(onVideoSize)
    val tracksCb = rememberUpdatedState(onAudioTracks)
    val infoCb = rememberUpdatedState(onStreamInfo)
    DisposableEffect(player) {
        var info = StreamInfo()
        val listener = object : Player.Listener {
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                videoSizeCb.value(videoSize.width, videoSize.height)
            }

            override fun onTracksChanged(tracks: Tracks) {
                tracksCb.value(audioTracksOf(tracks))
                info = streamInfoOf(tracks, info.bufferHealth)
                infoCb.value(info)
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                val health = when (playbackState) {
                    Player.STATE_BUFFERING -> "Buffering"
                    Player.STATE_READY -> "Good"
                    else -> return
                }
                // Bitrates are read from the player's current formats; unknown ones stay blank.
                info = info.copy(
                    bufferHealth = health,
                    videoBitrate = player.videoFormat?.bitrate?.takeIf { it > 0 }?.let(::formatBitrate) ?: "",
                    audioBitrate = player.audioFormat?.bitrate?.takeIf { it > 0 }?.let(::formatBitrate) ?: "",
                )
                infoCb.value(info)
            }
        }
        player.addListener(listener)
        // A player already holding a stream reports its tracks at once, as a new view would miss them.
        listener.onTracksChanged(player.currentTracks)
        onDispose { player.removeListener(listener) }
    }
    LaunchedEffect(pendingAudioSelection) {
        val selection = pendingAudioSelection ?: return@LaunchedEffect
        val group = player.currentTracks.groups.getOrNull(selection.groupIndex) ?: return@LaunchedEffect
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, selection.trackIndex))
            .build()
    }
    AndroidView(
        factory = { SurfaceView(it) },
        modifier = modifier,
        update = { player.setVideoSurfaceView(it) },
        // Clears only this view's surface, so the view taking over keeps the video.
        onRelease = { player.clearVideoSurfaceView(it) },
    )
}

/** Audio tracks of every audio group, labelled by label, language or running number. */
private fun audioTracksOf(tracks: Tracks): List<AudioTrackInfo> {
    val result = mutableListOf<AudioTrackInfo>()
    tracks.groups.forEachIndexed { g, group ->
        if (group.type != C.TRACK_TYPE_AUDIO) return@forEachIndexed
        for (i in 0 until group.length) {
            val format = group.getTrackFormat(i)
            val label = format.label ?: format.language ?: "Track ${result.size + 1}"
            result += AudioTrackInfo(g, i, label, group.isTrackSelected(i))
        }
    }
    return result
}

/**
 * Codec, resolution, fps and audio fields rebuilt from the selected tracks, so values of a
 * previous stream never linger; the last selected track of a type wins.
 */
private fun streamInfoOf(tracks: Tracks, bufferHealth: String): StreamInfo {
    var info = StreamInfo(bufferHealth = bufferHealth)
    for (group in tracks.groups) {
        if (!group.isSelected) continue
        for (i in 0 until group.length) {
            if (!group.isTrackSelected(i)) continue
            val format = group.getTrackFormat(i)
            val codec = codecName(format.codecs ?: format.sampleMimeType ?: "")
            when (group.type) {
                C.TRACK_TYPE_VIDEO -> info = info.copy(
                    videoCodec = codec,
                    videoResolution = if (format.width > 0 && format.height > 0) "${format.width}x${format.height}" else "",
                    fps = if (format.frameRate > 0) "${format.frameRate.toInt()} fps" else "",
                )
                C.TRACK_TYPE_AUDIO -> info = info.copy(
                    audioCodec = codec,
                    audioChannels = when (format.channelCount) {
                        1 -> "Mono"
                        2 -> "Stereo"
                        6 -> "5.1"
                        8 -> "7.1"
                        else -> if (format.channelCount > 0) "${format.channelCount}ch" else ""
                    },
                    // Integer division truncates: 44100 Hz gives "44 kHz".
                    audioSampleRate = if (format.sampleRate > 0) "${format.sampleRate / 1000} kHz" else "",
                )
            }
        }
    }
    return info
}

/** "video/avc" gives "AVC", "avc1.64001f" gives "AVC1", "audio/raw" gives "RAW". */
private fun codecName(mime: String): String =
    mime.substringAfter('/').substringBefore('.').uppercase()

private fun formatBitrate(bitrate: Int): String =
    if (bitrate >= 1_000_000) String.format("%.1f Mbps", bitrate / 1_000_000.0) else "${bitrate / 1000} kbps"
