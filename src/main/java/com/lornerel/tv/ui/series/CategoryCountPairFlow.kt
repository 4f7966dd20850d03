package com.lornerel.tv.ui.series

import com.lornerel.data.model.CategoryEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Mapeia cada contagem para o par (id da categoria, contagem)
class CategoryCountPairFlow(
    private val upstream: Flow<Int>,
    private val category: CategoryEntity
) : Flow<Pair<Int, Int>> {
    /**
     * Each collect subscribes to the upstream again; the category stays fixed for this instance.
     */
    override suspend fun collect(collector: FlowCollector<Pair<Int, Int>>) {
        upstream.collect(CategoryCountPairCollector(collector, category))
    }
}
