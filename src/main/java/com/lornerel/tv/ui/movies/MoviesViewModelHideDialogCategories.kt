package com.lornerel.tv.ui.movies

import com.lornerel.data.model.CategoryEntity
import com.lornerel.tv.profile.ViewerProfile
import com.lornerel.tv.ui.series.filterSeriesCategories

/**
 * Delegates entirely to filterSeriesCategories with the same profile and allowed set.
 */
private fun filterHideDialogCategories(
    cats: List<CategoryEntity>,
    profile: ViewerProfile,
    allowed: Set<String>,
): List<CategoryEntity> = filterSeriesCategories(cats, profile, allowed)
