/*
 * Pairs a category with a flag saying whether it is allowed.
 */
package com.lornerel.tv.ui.settings

import com.lornerel.data.model.CategoryEntity

data class AllowedCategoryItem(
    val category: CategoryEntity,
    val isAllowed: Boolean
)
