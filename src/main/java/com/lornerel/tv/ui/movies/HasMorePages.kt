package com.lornerel.tv.ui.movies

/**
 * Returns true while the current page index is before the last page.
 */
private fun hasMorePages(current: Int, total: Int): Boolean =
    current < total - 1
