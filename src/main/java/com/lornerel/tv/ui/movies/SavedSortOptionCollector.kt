/*
 * Restores the movies sort option from its stored enum name each time a name is emitted.
 */
package com.lornerel.tv.ui.movies

import kotlinx.coroutines.flow.FlowCollector

private class SavedSortOptionCollector(private val viewModel: MoviesViewModel) : FlowCollector<String?> {
    override suspend fun emit(savedOption: String?) {
        // A null emission leaves the current sort option unchanged.
        if (savedOption != null) {
            try {
                // valueOf needs the exact constant name, so a name that matches no constant throws
                // and the catch falls back to BY_ORDER.
                val option = MoviesSortOption.valueOf(savedOption)
                viewModel._moviesSortOption.value = option
            } catch (e: IllegalArgumentException) {
                // Unknown stored name: fall back to the default ordering
                viewModel._moviesSortOption.value = MoviesSortOption.BY_ORDER
            }
        }
    }
}
