/*
 * Turns each emitted id list into a set for a collector that expects sets.
 */
package com.lornerel.tv.ui.livetv

import kotlinx.coroutines.flow.FlowCollector

internal class FavoriteChannelIdsCollector(
    private val downstream: FlowCollector<Set<String>>,
) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        // Duplicates collapse, so ["a", "a", "b"] becomes {"a", "b"}.
        downstream.emit(value.toSet())
    }
}
