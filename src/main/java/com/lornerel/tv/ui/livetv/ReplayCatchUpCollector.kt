/*
 * Turns each emitted list of programs into replay items, loading catch-up channels on the IO
 * dispatcher for every emission and keeping only programs with a catch-up URL.
 */
package com.lornerel.tv.ui.livetv

import com.lornerel.data.model.ProgramEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class ReplayCatchUpCollector(
    private val downstream: FlowCollector<List<ReplayItem>>,
    private val viewModel: LiveTvViewModel
) : FlowCollector<List<ProgramEntity>> {

    override suspend fun emit(value: List<ProgramEntity>) {
        val channelMap = withContext(Dispatchers.IO) {
            viewModel.loadChannelsMap()
        }

        val items = mutableListOf<ReplayItem>()
        for (prog in value) {
            // Programs whose channel_id is missing from the catch-up map are dropped.
            val channel = channelMap[prog.channel_id] ?: continue
            val url = viewModel.repo.buildCatchUpUrl(channel, prog)
            // A null URL also drops the program, and the kept items stay in input order.
            if (url != null) {
                items.add(ReplayItem(program = prog, channel = channel, catchUpUrl = url))
            }
        }
        // An empty list is still sent downstream.
        downstream.emit(items)
    }
}
