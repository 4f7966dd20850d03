package com.lornerel.tv.ui.livetv

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.lornerel.data.model.ChannelEntity
import com.lornerel.tv.player.SharedPlayerController

/**
 * Contenu du mini-player (vue normale).
 */
@Composable
private fun BoxScope.LiveTvMiniPlayerContent(
    livePlayerController: SharedPlayerController,
    playingChannel: MutableState<ChannelEntity?>,
    fullScreen: MutableState<Boolean>,
    videoW: MutableState<Int>,
    videoH: MutableState<Int>,
    audioTracks: MutableState<List<AudioTrackInfo>>,
    streamInfo: MutableState<StreamInfo?>,
    pendingAudioSelection: MutableState<AudioSelection?>,
) {
    // The mini-player exists only outside fullscreen, so this player leaves composition when
    // fullscreen starts.
    if (!fullScreen.value) {
        // Playback does not start by itself here, and a null channel gives a null url. Video size,
        // audio tracks and stream info are written back to the shared states.
        LivePlayer(
            controller = livePlayerController,
            url = playingChannel.value?.channel_url,
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(24.dp)),
            playWhenReady = false,
            onVideoSize = { w, h -> videoW.value = w; videoH.value = h },
            onAudioTracks = { tracks -> audioTracks.value = tracks },
            onStreamInfo = { info ->
                streamInfo.value = info
            },
            pendingAudioSelection = pendingAudioSelection.value,
        )
    }
}
