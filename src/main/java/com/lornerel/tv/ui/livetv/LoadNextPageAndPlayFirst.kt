package com.lornerel.tv.ui.livetv

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.lornerel.data.model.ChannelEntity

import kotlinx.coroutines.delay

/**
 * Loads next page of channels and automatically plays the first channel of the new page.
 */
suspend fun loadNextPageAndPlayFirst(
    vm: LiveTvViewModel,
    onPlay: (ChannelEntity) -> Unit,
    ui: State<LiveTvUiState>,
    playingChannel: MutableState<ChannelEntity?>,
    showInfo: MutableState<Boolean>,
    detailedInfoOpen: MutableState<Boolean>
) {
    vm.loadNextPage()
    // Wait for page to load and state to update
    delay(100)
    // Play first channel of new page
    val newPageChannels = ui.value.channels
    // An empty page changes nothing: the previous channel keeps playing and no overlay state is
    // touched.
    if (newPageChannels.isNotEmpty()) {
        val firstChannel = newPageChannels.first()
        playingChannel.value = firstChannel
        vm.onChannelSelected(firstChannel.id)
        vm.saveLastPlayedChannel(firstChannel)
        onPlay(firstChannel)
        // Shows the brief info overlay for the new channel while keeping the detailed panel
        // closed.
        showInfo.value = true
        detailedInfoOpen.value = false
    }
}
