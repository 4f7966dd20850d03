package com.lornerel.tv.ui.continuewatching

/**
 * SERIES selects individual episodes, so each in-progress episode is its own item.
 */
enum class WatchingFilter {
    ALL,      // Show all items with progress
    MOVIES,   // Show only movies with progress
    SERIES    // Show only episodes with progress
}
