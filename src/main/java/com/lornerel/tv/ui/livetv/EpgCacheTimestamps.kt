/*
 * Access-ordered map from Int to Long that evicts its least recently accessed entry once size
 * exceeds 100.
 */
package com.lornerel.tv.ui.livetv

private const val MAX_TRACKED_CHANNELS = 100

/**
 * LRU-style EpgCacheTimestamps with a hard size cap.
 */
internal class EpgCacheTimestamps : LinkedHashMap<Int, Long>(
    MAX_TRACKED_CHANNELS,
    0.75f,
    true
) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Int, Long>?): Boolean {
        return size > MAX_TRACKED_CHANNELS
    }
}
