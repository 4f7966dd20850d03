/*
 * Stores playback progress for an episode by its share of the duration. Below 1% nothing is
 * written, above 98% the position resets to 0, and otherwise whole seconds are stored.
 */
package com.lornerel.tv.ui.series

internal suspend fun SeriesViewModel.recordEpisodeProgress(
    episodeId: Int,
    positionMs: Long,
    durationMs: Long,
) {
    if (durationMs <= 0L) return
    val posSec = (positionMs / 1000L).toInt()
    val durSec = (durationMs / 1000L).toInt()
    val durStr = formatDuration(durSec)
    // Example: 30000 of 60000 ms gives 0.5 and stores 30 s, while 59500 of 60000 gives about 0.992
    // and stores 0.
    val progress = positionMs.toFloat() / durationMs.toFloat()
    when {
        progress < 0.01f -> {}
        progress > 0.98f -> repo.updateEpisodeProgress(episodeId, 0, durStr)
        else -> repo.updateEpisodeProgress(episodeId, posSec, durStr)
    }
}
