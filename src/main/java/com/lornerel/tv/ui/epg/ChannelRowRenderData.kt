/*
 * Bundles one channel with its full program list and the events positioned for drawing in its row.
 */
package com.lornerel.tv.ui.epg

import com.lornerel.data.model.ChannelEntity
import com.lornerel.data.model.ProgramEntity

data class ChannelRowRenderData(
    val channel: ChannelEntity,
    val programs: List<ProgramEntity>,
    val visibleEvents: List<EventRenderData>,
)
