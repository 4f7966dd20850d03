package com.lornerel.tv.ui.livetv

import com.lornerel.data.model.ChannelEntity
import com.lornerel.data.model.RecentlyViewedEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

/**
 * Resolve recently viewed channels from [recentlyViewed] entries
 * through the repository.
 */
private fun LiveTvViewModel.baseFlow(
    recentlyViewed: List<RecentlyViewedEntity>
): Flow<List<ChannelEntity>> = flow {
    // Runs the repository lookup on every collection, not once when the flow is built.
    emit(
        repo.getRecentlyViewedChannels(
            recentlyViewed
        )
    )
}

/**
 * Resolve the flow for recently viewed channels.
 * Returns a flow of an empty list when [list] is empty.
 */
internal fun LiveTvViewModel.recentlyViewedFlow(
    list: List<RecentlyViewedEntity>
): Flow<List<ChannelEntity>> {
    // Empty input skips the repository call entirely.
    return if (list.isEmpty()) flowOf(emptyList<ChannelEntity>())
    else baseFlow(
        list
    )
}
