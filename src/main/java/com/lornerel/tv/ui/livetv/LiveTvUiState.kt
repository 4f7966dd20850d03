package com.lornerel.tv.ui.livetv

import com.lornerel.data.model.CategoryEntity
import com.lornerel.data.model.ChannelEntity
import com.lornerel.data.model.ProgramEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * What the Live TV screen shows: the categories (specials first), the current page of channels,
 * the selection, the focused channel's current programme and the EPG grid.
 */
data class LiveTvUiState(
    val categories: List<CategoryEntity> = emptyList(),
    val selectedCategoryId: Int? = null,
    val channels: List<ChannelEntity> = emptyList(),
    val selectedChannelId: Int? = null,
    val selectedChannel: ChannelEntity? = null,
    val currentProgram: ProgramEntity? = null,
    val epgGridData: List<ChannelEpgData> = emptyList(),
    val epgGridLoading: Boolean = false
)

/** One row of the EPG grid: a channel with its current, next and windowed programmes. */
data class ChannelEpgData(
    val channel: ChannelEntity,
    val currentProgram: ProgramEntity? = null,
    val nextProgram: ProgramEntity? = null,
    val programs: List<ProgramEntity> = emptyList()
)

/** Channel order within a category; DEFAULT is the provider's order. */
enum class ChannelSortOption {
    DEFAULT,
    A_TO_Z,
    Z_TO_A
}

/** A past programme that can be replayed through its catch-up URL. */
data class ReplayItem(
    val program: ProgramEntity,
    val channel: ChannelEntity,
    val catchUpUrl: String
) {
    /** Start as text, "yyyy-MM-dd" and "HH:mm", in the device's time zone. */
    val startDate: String get() = format("yyyy-MM-dd")
    val startTime: String get() = format("HH:mm")

    /** End in epoch seconds. */
    val timeEnd: Long get() = program.end_time

    val isFinished: Boolean get() = program.end_time <= System.currentTimeMillis() / 1000

    private fun format(pattern: String): String =
        SimpleDateFormat(pattern, Locale.US).format(Date(program.start_time * 1000))
}
