/*
 * Orders pairs by their Int second value in ascending order and ignores the first element.
 */
package com.lornerel.tv.ui.movies

private class SecondValueComparator<T> : Comparator<Pair<T, Int>> {
    override fun compare(a: Pair<T, Int>, b: Pair<T, Int>): Int {
        return compareValues(a.second, b.second)
    }
}
