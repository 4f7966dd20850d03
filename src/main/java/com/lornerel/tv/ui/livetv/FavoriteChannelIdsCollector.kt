package com.lornerel.tv.ui.livetv

import kotlinx.coroutines.flow.FlowCollector

internal class FavoriteChannelIdsCollector(
    private val unsafeFlow: FlowCollector<Set<String>>,
) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        // Duplicates collapse, so ["a","a","b"] is emitted as {"a","b"}.
        val ids = value.toSet()
        unsafeFlow.emit(ids)
    }
}
