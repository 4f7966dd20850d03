/*
 * Turns a flow of Numbers into a flow of Booleans by collecting the upstream through
 * PositiveCountCollector, which reports whether each count truncates above zero.
 */
package com.lornerel.tv.ui.series

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class PositiveCountFlow(private val upstream: Flow<Number>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(PositiveCountCollector(collector))
    }
}
