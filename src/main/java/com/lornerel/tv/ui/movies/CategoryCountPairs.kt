/*
 * Tags each count from a numeric flow with one category's id, so counts from several categories
 * can later be merged into one map.
 */
package com.lornerel.tv.ui.movies

import com.lornerel.data.model.CategoryEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CategoryCountPairs(val upstream: Flow<Number>, val category: CategoryEntity) :
        Flow<Pair<Int, Int>> {
    override suspend fun collect(collector: FlowCollector<Pair<Int, Int>>) {
        upstream.collect {
            collector.emit(category.id to it.toInt())
        }
    }
}
