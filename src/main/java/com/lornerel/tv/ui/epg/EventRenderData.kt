/*
 * Pairs a program with its precomputed horizontal position, width and airing state.
 */
package com.lornerel.tv.ui.epg

import com.lornerel.data.model.ProgramEntity

data class EventRenderData(
    val program: ProgramEntity,
    val xPos: Float,
    val width: Float,
    val isAiring: Boolean,
    val isPast: Boolean,
    val progress: Float
)
