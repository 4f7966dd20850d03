/*
 * Wraps a program-list flow so collectors receive replay items, with the mapping done by
 * ReplayCatchUpCollector.
 */
package com.lornerel.tv.ui.livetv

import com.lornerel.data.model.ProgramEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ReplayCatchUpFlow(
    private val source: Flow<List<ProgramEntity>>,
    private val viewModel: LiveTvViewModel
) : Flow<List<ReplayItem>> {

    override suspend fun collect(collector: FlowCollector<List<ReplayItem>>) {
        // Each collect call collects the source again through a new collector wrapping the
        // caller's.
        source.collect(ReplayCatchUpCollector(collector, viewModel))
    }
}
