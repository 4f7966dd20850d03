/*
 * Wraps a flow of id lists so its collectors receive each list as a set.
 */
package com.lornerel.tv.ui.livetv

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class FavoriteChannelIdsFlow(
    private val source: Flow<List<String>>,
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        // Each collect starts a new collection of source through the converting collector.
        source.collect(FavoriteChannelIdsCollector(collector))
    }
}
