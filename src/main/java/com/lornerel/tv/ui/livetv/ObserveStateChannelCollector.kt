package com.lornerel.tv.ui.livetv

import com.lornerel.data.model.ChannelEntity

import kotlinx.coroutines.flow.FlowCollector

/**
 * Plays each emitted channel in [LiveTvFragment], unless the fragment was started in fullscreen.
 */
internal class ObserveStateChannelCollector(
    private val fragment: LiveTvFragment,
) : FlowCollector<ChannelEntity> {
    /**
     * When startInFullscreen is set, every emitted channel is dropped and nothing is played from
     * here.
     */
    override suspend fun emit(channel: ChannelEntity) {
        if (!fragment.startInFullscreen) fragment.playChannel(channel)
    }
}
