/*
 * Orders pairs by their integer second value in ascending order and ignores the first.
 */
package com.lornerel.tv.ui.series

import kotlin.comparisons.compareValues

class PairSecondComparator : Comparator<Pair<*, Int>> {
    override fun compare(a: Pair<*, Int>, b: Pair<*, Int>): Int =
        compareValues(a.second, b.second)
}
