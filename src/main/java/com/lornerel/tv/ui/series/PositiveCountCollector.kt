package com.lornerel.tv.ui.series

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards each value downstream as true when its Int part is above zero, so 0.7 gives false; a
 * non-Number value throws ClassCastException.
 */
internal class PositiveCountCollector<T>(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        downstream.emit((value as Number).toInt() > 0)
    }
}
