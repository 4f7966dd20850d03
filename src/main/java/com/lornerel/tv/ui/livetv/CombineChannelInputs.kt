package com.lornerel.tv.ui.livetv

import com.lornerel.tv.profile.ViewerProfile

/**
 * Combines five individual inputs into a single [CombineData] object.
 */
internal fun combineChannelInputs(
    category: Int?,
    sortOption: ChannelSortOption,
    page: Int,
    pageSize: Int,
    profile: ViewerProfile?
): CombineData = CombineData(category, sortOption, page, pageSize, profile)
