/*
 * Writes each emitted column count into the view model's grid-column state as an Int.
 */
package com.lornerel.tv.ui.movies

import kotlinx.coroutines.flow.FlowCollector

private class GridColumnsCollector(private val viewModel: MoviesViewModel) : FlowCollector<Number> {
    override suspend fun emit(value: Number) {
        viewModel._gridColumns.value = value.toInt()
    }
}
