package com.lornerel.tv.ui.livetv

import com.lornerel.data.model.CategoryEntity
import com.lornerel.tv.profile.ViewerProfile

/**
 * Applies the profile filter, so the dialog lists only categories filterCategoriesForProfile
 * keeps.
 */
internal fun allCategoriesForHideDialog(
    cats: List<CategoryEntity>,
    profile: ViewerProfile,
    unlockedAdultCategoryServerIds: Set<String>,
): List<CategoryEntity> =
    filterCategoriesForProfile(cats, profile, unlockedAdultCategoryServerIds)
