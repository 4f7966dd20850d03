/*
 * Forwards each upstream count downstream, paired with the fixed category's id.
 */
package com.lornerel.tv.ui.series

import com.lornerel.data.model.CategoryEntity

import kotlinx.coroutines.flow.FlowCollector

class CategoryCountPairCollector(
    private val collector: FlowCollector<Pair<Int, Int>>,
    private val category: CategoryEntity
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Category 4 with count 12 emits (4, 12).
        collector.emit(category.id to value)
    }
}
