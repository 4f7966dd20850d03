package com.lornerel.tv.ui.series

import kotlinx.coroutines.flow.FlowCollector

// Coleta o número de colunas do grid salvo 💾
internal class GridColumnsCollector(
    private val viewModel: SeriesViewModel
) : FlowCollector<Int> {
    /**
     * Each emission overwrites the column count, which is stored without adjustment.
     */
    override suspend fun emit(columns: Int) {
        viewModel._gridColumns.value = columns
    }
}
