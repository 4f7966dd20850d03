/*
 * Forwards every favorite live channel list the favorites repository emits for a profile,
 * suspending until that flow completes.
 */
package com.lornerel.tv.ui.livetv

import com.lornerel.data.model.LiveChannelEntity
import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Only the profile key is passed here, either "Kids" or "Me", with no content type.
 */
internal suspend fun FlowCollector<List<LiveChannelEntity>>.emitFavoriteLiveChannels(
    viewModel: LiveTvViewModel,
    profile: ViewerProfile,
) = emitAll(
    flow =
        viewModel.favoritesRepo.getFavoriteLiveChannelsForProfile(
            profileKey = if (profile == ViewerProfile.Kids) "Kids" else "Me",
        ),
)
