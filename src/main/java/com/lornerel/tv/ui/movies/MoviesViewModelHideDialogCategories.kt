package com.lornerel.tv.ui.movies

import com.lornerel.data.model.CategoryEntity
import com.lornerel.tv.profile.ViewerProfile

/**
 * Delegates entirely to filterCategories with the same profile and allowed set.
 */
private fun filterHideDialogCategories(
    cats: List<CategoryEntity>,
    profile: ViewerProfile,
    allowed: Set<String>,
): List<CategoryEntity> = filterCategories(cats, profile, allowed)
