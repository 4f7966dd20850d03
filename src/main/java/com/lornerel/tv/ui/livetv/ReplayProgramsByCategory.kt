/*
 * Emits catch-up programs only for category -4, loading at most 100 and keeping those whose JSON
 * payload names a channel. Any other category, null included, emits an empty list.
 */
package com.lornerel.tv.ui.livetv

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

private suspend fun LiveTvViewModel.replayProgramsByCategory(collector: FlowCollector<Any?>, value: Any?) {
    val category = value as Int?
    val flow = when (category) {
        -4 -> {
            repo.observeAllCatchUpPrograms(limit = 100).map { list ->
                list.mapNotNull { p ->
                    try {
                        org.json.JSONObject(p.payloadJson).optString("channelName").takeIf { it.isNotEmpty() }
                            ?.let { p.asEpgProgram(it) }
                    } catch (_: Exception) { null }
                }
            }
        }
        else -> flowOf(emptyList<com.lornerel.data.model.EpgProgram>())
    }
    collector.emitAll(flow)
}
