package com.lornerel.tv.ui.favorites

/**
 * Type filter options for favorites.
 */
enum class FavoriteFilter {
    /**
     * Declaration order fixes each constant's ordinal and the values() order.
     */
    ALL,
    LIVE_TV,
    MOVIES,
    SERIES
}
