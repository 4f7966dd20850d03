package com.lornerel.tv.ui.livetv

import com.lornerel.data.model.CategoryEntity
import com.lornerel.tv.profile.ViewerProfile
import com.lornerel.tv.ui.series.filterSeriesCategories

/**
 * Applies the profile filter, so the dialog lists only categories filterSeriesCategories
 * keeps.
 */
internal fun allCategoriesForHideDialog(
    cats: List<CategoryEntity>,
    profile: ViewerProfile,
    unlockedAdultCategoryServerIds: Set<String>,
): List<CategoryEntity> =
    filterSeriesCategories(cats, profile, unlockedAdultCategoryServerIds)
