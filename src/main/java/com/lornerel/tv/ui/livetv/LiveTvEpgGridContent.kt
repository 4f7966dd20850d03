package com.lornerel.tv.ui.livetv

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.lornerel.data.model.ChannelEntity

/**
 * Contenu de la grille EPG fullscreen.
 */
@Composable
private fun AnimatedVisibilityScope.LiveTvEpgGridContent(
    vm: LiveTvViewModel,
    ui: LiveTvUiState,
    playingChannel: MutableState<ChannelEntity?>,
    epgGridOpen: MutableState<Boolean>,
    onPlay: (ChannelEntity) -> Unit,
) {
    TvGuideGrid(
        data = ui.epgGridData,
        currentChannelId = playingChannel.value?.id,
        onChannelProgramClicked = remember(vm, onPlay) {
            { ch: ChannelEntity ->
                playingChannel.value = ch
                vm.onChannelSelected(ch.id)
                vm.saveLastPlayedChannel(ch)
                onPlay(ch)
                // After playback starts, the grid is closed and its data cleared.
                epgGridOpen.value = false
                vm.clearEpgGrid()
            }
        },
        modifier = Modifier
            .fillMaxWidth(0.95f)
            .fillMaxHeight(0.85f),
    )
}
