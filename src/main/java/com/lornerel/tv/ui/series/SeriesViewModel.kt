package com.lornerel.tv.ui.series

import com.lornerel.data.model.CategoryEntity
import com.lornerel.tv.profile.ViewerProfile

/** Virtual browse category — favorites (negative id vs real categories). */
const val FAVORITES_SERIES_CATEGORY_ID: Int = -1

const val DEFAULT_SERIES_GRID_COLUMNS: Int = 6

/** Virtual browse category — recently viewed series (negative id vs real categories). */
const val RECENTLY_VIEWED_SERIES_CATEGORY_ID: Int = -2

private const val SERIES_ROWS_PER_PAGE = 3

/**
 * Only the Kids profile is filtered: a null allowed set keeps all, an empty set hides all,
 * otherwise categories are matched by category_id.
 */
internal fun filterSeriesCategories(
    categories: List<CategoryEntity>,
    profile: ViewerProfile,
    allowed: Set<String>?,
): List<CategoryEntity> =
    if (profile != ViewerProfile.Kids) {
        categories
    } else if (allowed == null) {
        categories
    } else if (allowed.isEmpty()) {
        emptyList()
    } else {
        categories.filter { cat -> allowed.contains(cat.category_id) }
    }
