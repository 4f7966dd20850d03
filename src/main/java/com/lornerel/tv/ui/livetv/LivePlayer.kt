package com.lornerel.tv.ui.livetv

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.ui.PlayerView
import com.lornerel.tv.player.SharedPlayerController

/**
 * Technical details of the playing stream, shown by the channel info banner. Empty strings are
 * unknown values (their chips are hidden).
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

/** One audio track of the live stream; groupIndex and trackIndex locate it in the player's tracks. */
data class AudioTrackInfo(
    val groupIndex: Int,
    val trackIndex: Int,
    val label: String,
    val isSelected: Boolean,
)

/** The audio track chosen for the live stream, applied by [LivePlayer]. */
data class AudioSelection(val groupIndex: Int, val trackIndex: Int)

/**
 * The live player the whole app shares (Home's mini player and Live TV), made once for the
 * composition. The activity pauses and releases it with its own lifecycle.
 */
@Composable
fun rememberLivePlayerController(): SharedPlayerController {
    val context = LocalContext.current.applicationContext
    return remember { SharedPlayerController(context) }
}

/**
 * Shows the shared live player and loads [url] into it (a URL already loaded keeps playing as it
 * is). [playWhenReady] false loads a new URL without starting it. Video size, audio tracks and
 * stream details are reported as they change; [pendingAudioSelection] picks the audio track.
 */
@Composable
fun LivePlayer(
    controller: SharedPlayerController,
    url: String?,
    modifier: Modifier = Modifier,
    playWhenReady: Boolean = true,
    onVideoSize: (Int, Int) -> Unit = { _, _ -> },
    onAudioTracks: (List<AudioTrackInfo>) -> Unit = {},
    onStreamInfo: (StreamInfo) -> Unit = {},
    pendingAudioSelection: AudioSelection? = null,
) {
    val player = controller.player
    val videoSizeCallback by rememberUpdatedState(onVideoSize)
    val audioTracksCallback by rememberUpdatedState(onAudioTracks)
    val streamInfoCallback by rememberUpdatedState(onStreamInfo)

    LaunchedEffect(url) {
        if (url != null) controller.playUrl(url, playWhenReady)
    }

    DisposableEffect(player) {
        var info = streamInfoOf(player, player.currentTracks, StreamInfo())
        val listener = object : Player.Listener, AnalyticsListener {
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                videoSizeCallback(videoSize.width, videoSize.height)
            }

            override fun onTracksChanged(tracks: Tracks) {
                audioTracksCallback(audioTracksOf(tracks))
                info = streamInfoOf(player, tracks, info)
                streamInfoCallback(info)
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                val health = when (playbackState) {
                    Player.STATE_BUFFERING -> "Buffering"
                    Player.STATE_READY -> "Good"
                    else -> return
                }
                // Bitrates are known once the formats are, so they are read again here.
                info = streamInfoOf(player, player.currentTracks, info).copy(bufferHealth = health)
                streamInfoCallback(info)
            }

            override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
                info = info.copy(droppedFrames = info.droppedFrames + droppedFrames)
                streamInfoCallback(info)
            }
        }
        player.addListener(listener)
        player.addAnalyticsListener(listener)
        onDispose {
            player.removeListener(listener)
            player.removeAnalyticsListener(listener)
        }
    }

    LaunchedEffect(pendingAudioSelection) {
        val selection = pendingAudioSelection ?: return@LaunchedEffect
        val groups = player.currentTracks.groups
        // The track list may have changed since the menu was built.
        if (selection.groupIndex < groups.size) {
            val override = TrackSelectionOverride(groups[selection.groupIndex].mediaTrackGroup, selection.trackIndex)
            player.trackSelectionParameters = player.trackSelectionParameters.buildUpon().setOverrideForType(override).build()
        }
    }

    AndroidView(
        factory = { context -> PlayerView(context).apply { useController = false } },
        modifier = modifier,
        update = { view -> view.player = player },
        onRelease = { view -> view.player = null },
    )
}

private fun audioTracksOf(tracks: Tracks): List<AudioTrackInfo> =
    tracks.groups.withIndex().filter { it.value.type == C.TRACK_TYPE_AUDIO }.flatMap { (groupIndex, group) ->
        (0 until group.length).map { i ->
            val format = group.getTrackFormat(i)
            AudioTrackInfo(groupIndex, i, format.label ?: format.language ?: "Track ${i + 1}", group.isTrackSelected(i))
        }
    }

/** Rebuilds the codec fields from the selected tracks, so values of an earlier stream never linger. */
private fun streamInfoOf(player: ExoPlayer, tracks: Tracks, previous: StreamInfo): StreamInfo {
    var info = previous.copy(videoCodec = "", videoResolution = "", fps = "", audioCodec = "", audioChannels = "", audioSampleRate = "")
    for (group in tracks.groups) {
        for (i in 0 until group.length) {
            if (!group.isTrackSelected(i)) continue
            val format = group.getTrackFormat(i)
            when (group.type) {
                C.TRACK_TYPE_VIDEO -> info = info.copy(
                    videoCodec = codecName(format),
                    videoResolution = if (format.width > 0 && format.height > 0) "${format.width}x${format.height}" else "",
                    fps = if (format.frameRate > 0) "${format.frameRate.toInt()} fps" else "",
                )
                C.TRACK_TYPE_AUDIO -> info = info.copy(
                    audioCodec = codecName(format),
                    audioChannels = when (format.channelCount) {
                        1 -> "Mono"
                        2 -> "Stereo"
                        6 -> "5.1"
                        8 -> "7.1"
                        else -> if (format.channelCount > 0) "${format.channelCount}ch" else ""
                    },
                    audioSampleRate = if (format.sampleRate > 0) "${format.sampleRate / 1000} kHz" else "",
                )
            }
        }
    }
    return info.copy(videoBitrate = bitrate(player.videoFormat), audioBitrate = bitrate(player.audioFormat))
}

// "video/avc" gives "AVC", "audio/mp4a-latm" gives "MP4A-LAT".
private fun codecName(format: Format): String =
    (format.sampleMimeType ?: format.codecs ?: "").substringAfter("/").uppercase().take(8)

private fun bitrate(format: Format?): String {
    val bps = format?.bitrate ?: return ""
    return when {
        bps >= 1_000_000 -> "%.1f Mbps".format(bps / 1_000_000f)
        bps >= 1_000 -> "${bps / 1_000} kbps"
        bps > 0 -> "$bps bps"
        else -> ""
    }
}
