package com.lornerel.tv.ui.livetv

import com.lornerel.data.model.ChannelEntity

/** Loads the map of channels that offer catch-up. */
internal suspend fun LiveTvViewModel.loadChannelsMap(): Map<String, ChannelEntity> =
    repo.getChannelsWithCatchUp()
