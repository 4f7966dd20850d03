/*
 * Immutable screen state holding the listed items, active filter, grid width, loading flag and
 * per-type counts.
 */
package com.lornerel.tv.ui.continuewatching

data class ContinueWatchingState(
    val items: List<ContinueWatchingItem> = emptyList(),
    val filter: WatchingFilter = WatchingFilter.ALL,
    val gridColumns: Int = 6,
    val isLoading: Boolean = false,
    val moviesCount: Int = 0,
    val seriesCount: Int = 0
)
