package com.lornerel.tv.ui.livetv

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.lornerel.data.model.ChannelEntity

import kotlinx.coroutines.delay

// Resets pagination and plays the first channel of the resulting page
suspend fun resetPaginationAndPlayFirst(
    vm: LiveTvViewModel,
    onPlay: (ChannelEntity) -> Unit,
    ui: State<LiveTvUiState>,
    playingChannel: MutableState<ChannelEntity?>,
    showInfo: MutableState<Boolean>,
    detailedInfoOpen: MutableState<Boolean>
) {
    vm.resetPagination()
    // Wait for page to reset and state to update
    delay(100)
    // Play first channel of the reset page
    val pageChannels = ui.value.channels
    // If the reset page has no channels, playback and overlay state stay as they were.
    if (pageChannels.isNotEmpty()) {
        val firstChannel = pageChannels.first()
        playingChannel.value = firstChannel
        vm.onChannelSelected(firstChannel.id)
        vm.saveLastPlayedChannel(firstChannel)
        // onPlay runs only after the selection and last-played channel are recorded in the view
        // model.
        onPlay(firstChannel)
        showInfo.value = true
        detailedInfoOpen.value = false
    }
}
