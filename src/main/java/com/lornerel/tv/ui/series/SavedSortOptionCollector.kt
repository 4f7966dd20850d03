package com.lornerel.tv.ui.series

import kotlinx.coroutines.flow.FlowCollector

// Coleta a opção de ordenação salva 💾
internal class SavedSortOptionCollector(
    private val viewModel: SeriesViewModel
) : FlowCollector<String?> {
    /**
     * A null value leaves the current sort option unchanged.
     */
    override suspend fun emit(savedOption: String?) {
        savedOption?.let {
            try {
                // valueOf needs the exact constant name; any other string falls back to BY_ORDER.
                val option = SeriesSortOption.valueOf(it)
                viewModel._seriesSortOption.value = option
            } catch (e: IllegalArgumentException) {
                // Se salvou um valor inválido, usa o padrão!
                viewModel._seriesSortOption.value = SeriesSortOption.BY_ORDER
            }
        }
    }
}
