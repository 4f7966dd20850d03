/*
 * Holds one immutable snapshot of the live TV screen: categories with per-category counts, the
 * channel list, the tuned channel with its current, next and upcoming programs, panel visibility,
 * loading and error flags, favorites, search, hidden categories, sort order and EPG grid data.
 * Every field has a default, so a no-argument instance is a valid empty state, and copy() yields
 * changed snapshots.
 */
package com.lornerel.tv.ui.livetv

import com.lornerel.data.model.CategoryEntity
import com.lornerel.data.model.ChannelEntity
import com.lornerel.data.model.ProgramEntity

/**
 * categoryCounts is keyed by Int, while hiddenCategoryIds, favoriteChannelIds and channelEpgTitles
 * use String keys, so lookups must use the matching ID type. epgTimeWindowStart and
 * epgTimeWindowEnd both default to 0, so the window is empty until they are set.
 */
data class LiveTvState(
    val categories: List<CategoryEntity> = emptyList(),
    val allCategories: List<CategoryEntity> = emptyList(),
    val categoryCounts: Map<Int, Int> = emptyMap(),
    val channels: List<ChannelEntity> = emptyList(),
    val selectedCategory: CategoryEntity? = null,
    val currentChannel: ChannelEntity? = null,
    val currentProgram: ProgramEntity? = null,
    val nextProgram: ProgramEntity? = null,
    val upcomingPrograms: List<ProgramEntity> = emptyList(),
    val isChannelListVisible: Boolean = true,
    val isEpgVisible: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val showFavoritesOnly: Boolean = false,
    val favoriteChannelIds: Set<String> = emptySet(),
    val searchQuery: String = "",
    val isSearchActive: Boolean = false,
    val searchResults: List<ChannelEntity> = emptyList(),
    val hiddenCategoryIds: Set<String> = emptySet(),
    val sortOrder: String = "default",
    // EPG Grid
    val epgGridData: List<ChannelEpgData> = emptyList(),
    val isEpgGridLoading: Boolean = false,
    val epgTimeWindowStart: Long = 0L,
    val epgTimeWindowEnd: Long = 0L,
    // Current EPG title per channel
    val channelEpgTitles: Map<String, String> = emptyMap()
)
