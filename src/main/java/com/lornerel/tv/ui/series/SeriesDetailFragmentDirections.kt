/*
 * Builds the navigation request from the series detail screen to the player. It packs the stream
 * id, URL, title, live flag, start position and content type into a Bundle under fixed string
 * keys.
 */
package com.lornerel.tv.ui.series

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lornerel.tv.R

/**
 * The private constructor makes the companion's factory the only way to get an instance.
 */
class SeriesDetailFragmentDirections private constructor() {
    private data class ActionSeriesDetailToPlayer(
        val streamId: Int,
        val streamUrl: String,
        val title: String,
        val isLive: Boolean = false,
        val startPosition: Long = 0L,
        val contentType: String = "movie"
    ) : NavDirections {
        /**
         * Ties these arguments to the player action id, which is what the navigation controller
         * navigates by.
         */
        override val actionId: Int = R.id.action_series_detail_to_player

        /**
         * Builds a new Bundle on every read. With the defaults, a call given only id, URL and
         * title yields isLive=false, startPosition=0 and contentType "movie".
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("streamId", this@ActionSeriesDetailToPlayer.streamId)
                result.putString("streamUrl", this@ActionSeriesDetailToPlayer.streamUrl)
                result.putString("title", this@ActionSeriesDetailToPlayer.title)
                result.putBoolean("isLive", this@ActionSeriesDetailToPlayer.isLive)
                result.putLong("startPosition", this@ActionSeriesDetailToPlayer.startPosition)
                result.putString("contentType", this@ActionSeriesDetailToPlayer.contentType)
                return result
            }
    }

    companion object {
        fun actionSeriesDetailToPlayer(
            streamId: Int,
            streamUrl: String,
            title: String,
            isLive: Boolean = false,
            startPosition: Long = 0L,
            contentType: String = "movie"
        ): NavDirections = ActionSeriesDetailToPlayer(streamId, streamUrl, title, isLive,
            startPosition, contentType)
    }
}
