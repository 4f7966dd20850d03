package com.lornerel.tv.ui.series

import com.lornerel.data.model.SeriesEntity
import java.util.Comparator
import kotlin.comparisons.compareValues

/** Compares two series by name, ignoring case, to sort the Series screen. */
class SeriesNameComparator : Comparator<SeriesEntity> {
    /**
     * lowercase() uses the invariant locale, and names that differ only in case compare equal.
     */
    override fun compare(
        a: SeriesEntity,
        b: SeriesEntity,
    ): Int = compareValues(a.series_name.lowercase(), b.series_name.lowercase())
}
