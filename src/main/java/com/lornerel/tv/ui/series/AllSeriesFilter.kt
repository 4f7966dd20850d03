/*
 * Keeps only the series whose category id matches an allowed category, in input order.
 */
package com.lornerel.tv.ui.series

import com.lornerel.data.model.CategoryEntity
import com.lornerel.data.model.SeriesEntity

internal class AllSeriesFilter {
    operator fun invoke(
        allSeries: List<SeriesEntity>,
        allowedCategories: List<CategoryEntity>
    ): List<SeriesEntity> {
        // A set makes each membership check constant-time.
        val allowedCategoryIds = allowedCategories.map { it.id }.toSet()
        return allSeries.filter { it.category_id in allowedCategoryIds }
    }
}
