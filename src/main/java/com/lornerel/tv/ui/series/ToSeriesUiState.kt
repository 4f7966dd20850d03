/*
 * Builds a SeriesUiState from categories, selected id and series, passing false as its fourth
 * argument.
 */
package com.lornerel.tv.ui.series

import com.lornerel.data.model.CategoryEntity
import com.lornerel.data.model.SeriesEntity

private fun toSeriesUiState(
    cats: List<CategoryEntity>,
    sel: Int?,
    list: List<SeriesEntity>,
) = SeriesUiState(cats, sel, list, false)
