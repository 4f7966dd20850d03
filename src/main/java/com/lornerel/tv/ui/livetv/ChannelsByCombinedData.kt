/*
 * Picks a channel source flow from the selected category, then filters each emitted list by search
 * text, adult visibility, hidden categories and extended EPG status. Null and -4 give an empty
 * list, -1 gives all channels, -2 gives profile favorites and -3 gives recently viewed channels.
 */
package com.lornerel.tv.ui.livetv

import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

private suspend fun LiveTvViewModel.channelsByCombinedData(collector: FlowCollector<Any?>, value: Any?) {
    val data = value as LiveTvViewModel.CombineData
    val profileStr = if (data.profile == ViewerProfile.Kids) "Kids" else "Me"
    val flow = when (data.category) {
        null -> flowOf(emptyList())
        -1 -> getAllChannelsFlow()
        -2 -> favoritesRepo.getFavoriteLiveChannelsForProfile(profileStr)
        -3 -> repo.getRecentlyViewedForProfile(profileStr).flatMapLatest { list ->
            val channels = list
                .filter { (_, vt) -> System.currentTimeMillis() - vt.viewedAt <= 2 * 60 * 60 * 1000 }
                .mapNotNull { (ch, _) -> if (ch.streamUrl.isNullOrBlank()) null else ch }
                .take(50)
            flowOf(channels)
        }
        -4 -> flowOf(emptyList())
        else -> repo.channelsByCategory(data.category!!)
    }
    val filtered = flow.map { list ->
        val listNonNull = list ?: emptyList()
        val q = data.query.trim().lowercase()
        // The search ignores case and matches the name or the category text, and a blank query
        // keeps every channel.
        val searched = if (q.isEmpty()) listNonNull else listNonNull.filter { ch ->
            ch.name.lowercase().contains(q) || (ch.category?.lowercase()?.contains(q) == true)
        }
        val byVisibility = when (data.adultVisible) {
            null -> searched
            true -> searched
            else -> searched.filter { !it.isAdult }
        }
        val hidden = data.hiddenCategoryIds
        val hideWhenUncategorized = data.hideKidsPlaceholderWhenUncategorizedVisible
        // Hidden category ids are removed only when this flag is set, and channels with no
        // category id always stay.
        val byCategoryHidden = if (hideWhenUncategorized) {
            byVisibility.filter { ch -> ch.categoryId == null || (ch.categoryId !in hidden) }
        } else byVisibility
        // When this flag is on, only channels marked as coming from the extended EPG remain.
        if (data.epgOnlyChannels) byCategoryHidden.filter { it.isFromExtendedEpg } else byCategoryHidden
    }
    collector.emitAll(filtered)
}
