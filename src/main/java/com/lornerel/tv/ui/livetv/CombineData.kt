package com.lornerel.tv.ui.livetv

import com.lornerel.tv.profile.ViewerProfile

/**
 * Snapshot of the inputs that drive the category channel list:
 * category, sort order, paging and the active viewer profile.
 */
internal data class CombineData(
    val category: Int?,
    val sortOption: ChannelSortOption,
    val page: Int,
    val pageSize: Int,
    val profile: ViewerProfile?
)
