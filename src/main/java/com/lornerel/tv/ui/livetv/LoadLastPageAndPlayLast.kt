package com.lornerel.tv.ui.livetv

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.lornerel.data.model.ChannelEntity

import kotlinx.coroutines.delay

// Loads the last page and plays its last channel
suspend fun loadLastPageAndPlayLast(
    vm: LiveTvViewModel,
    onPlay: (ChannelEntity) -> Unit,
    ui: State<LiveTvUiState>,
    playingChannel: MutableState<ChannelEntity?>,
    showInfo: MutableState<Boolean>,
    detailedInfoOpen: MutableState<Boolean>
) {
    // Jumps straight to the final page; playing its last channel selects the end of the whole
    // list.
    vm.loadLastPage()
    // Wait for page to load and state to update
    delay(100)
    // Play last channel of last page
    val lastPageChannels = ui.value.channels
    // An empty result leaves playback and overlays unchanged.
    if (lastPageChannels.isNotEmpty()) {
        val lastChannel = lastPageChannels.last()
        playingChannel.value = lastChannel
        vm.onChannelSelected(lastChannel.id)
        vm.saveLastPlayedChannel(lastChannel)
        onPlay(lastChannel)
        showInfo.value = true
        detailedInfoOpen.value = false
    }
}
