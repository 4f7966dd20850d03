/*
 * Delegates to compareValues on series_order, so sorting with this comparator yields ascending
 * series_order.
 */
package com.lornerel.tv.ui.series

import com.lornerel.data.model.SeriesEntity
import java.util.Comparator
import kotlin.comparisons.compareValues

/**
 * Sorts series by provider order.
 */
class SeriesOrderComparator : Comparator<SeriesEntity> {
    override fun compare(
        a: SeriesEntity,
        b: SeriesEntity,
    ): Int = compareValues(a.series_order, b.series_order)
}
