/*
 * Turns each emitted channel list into one page: sorts by lowercased name or keeps source order,
 * publishes the full sorted list and a has-more flag, then slices out the requested page.
 */
package com.lornerel.tv.ui.livetv

import com.lornerel.data.model.ChannelEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Paging pipeline for category channel flows: sorts, publishes the full
 * sorted list and emits the requested page.
 */
internal fun LiveTvViewModel.pagedChannels(
    source: Flow<List<ChannelEntity>>,
    data: CombineData
): Flow<List<ChannelEntity>> {
    return source.map { allFiltered ->
        val sorted = when (data.sortOption) {
            ChannelSortOption.A_TO_Z -> allFiltered.sortedBy { it.channel_name.lowercase() }
            ChannelSortOption.Z_TO_A -> allFiltered.sortedByDescending {
                it.channel_name.lowercase()
            }

            ChannelSortOption.DEFAULT -> allFiltered
        }
        _currentCategoryChannels.value = sorted
        // Page 2 of size 20 over 45 channels gives from 40, to 45, has-more false and five items.
        val from = data.page * data.pageSize
        val to = minOf(from + data.pageSize, sorted.size)
        _hasMoreChannels.value = to < sorted.size
        if (from < sorted.size) sorted.subList(from, to) else emptyList()
    }
}
