package com.lornerel.tv.ui.livetv

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.lornerel.data.model.ChannelEntity

import kotlinx.coroutines.delay

/**
 * Loads previous page of channels and automatically plays the last channel of the new page.
 */
suspend fun loadPreviousPageAndPlayLast(
    vm: LiveTvViewModel,
    onPlay: (ChannelEntity) -> Unit,
    ui: State<LiveTvUiState>,
    playingChannel: MutableState<ChannelEntity?>,
    showInfo: MutableState<Boolean>,
    detailedInfoOpen: MutableState<Boolean>
) {
    vm.loadPreviousPage()
    // Wait for page to load and state to update
    delay(100)
    // Play last channel of new page
    val newPageChannels = ui.value.channels
    // Empty page: nothing is played, saved or shown.
    if (newPageChannels.isNotEmpty()) {
        // Stepping backwards lands on the page's last channel, so navigation continues from the
        // channel just before the old page.
        val lastChannel = newPageChannels.last()
        playingChannel.value = lastChannel
        vm.onChannelSelected(lastChannel.id)
        vm.saveLastPlayedChannel(lastChannel)
        onPlay(lastChannel)
        showInfo.value = true
        detailedInfoOpen.value = false
    }
}
