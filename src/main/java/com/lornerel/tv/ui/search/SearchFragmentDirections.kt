/*
 * Builds NavDirections for the search screen's three outgoing actions, each pairing an action id
 * with an argument Bundle. The companion functions are the only way to create them, because the
 * outer constructor and the action classes are private.
 */
package com.lornerel.tv.ui.search

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lornerel.tv.R

class SearchFragmentDirections private constructor() {

    companion object {
        fun actionSearchToMovieDetail(streamId: Int): NavDirections =
            ActionSearchToMovieDetail(streamId)

        fun actionSearchToSeriesDetail(seriesId: Int): NavDirections =
            ActionSearchToSeriesDetail(seriesId)

        /**
         * Both defaults are always written into the Bundle. Calling with no arguments therefore
         * still sends startFullscreen=false and channelId=-1.
         */
        fun actionSearchToLivetv(startFullscreen: Boolean = false, channelId: Int = -1): NavDirections =
            ActionSearchToLivetv(startFullscreen, channelId)
    }

    /**
     * Being a data class, two actions with the same streamId compare equal.
     */
    private data class ActionSearchToMovieDetail(
        val streamId: Int,
    ) : NavDirections {
        override val actionId: Int = R.id.action_search_to_movie_detail
        override val arguments: Bundle
            get() {
                // A new Bundle is built on every read of arguments, so changing a returned Bundle
                // does not affect later reads.
                val result = Bundle()
                result.putInt("streamId", this.streamId)
                return result
            }
    }

    private data class ActionSearchToSeriesDetail(
        val seriesId: Int,
    ) : NavDirections {
        override val actionId: Int = R.id.action_search_to_series_detail
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("seriesId", this.seriesId)
                return result
            }
    }

    private data class ActionSearchToLivetv(
        val startFullscreen: Boolean = false,
        val channelId: Int = -1,
    ) : NavDirections {
        override val actionId: Int = R.id.action_search_to_livetv
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Both keys are always put, so the destination never sees either one absent.
                result.putBoolean("startFullscreen", this.startFullscreen)
                result.putInt("channelId", this.channelId)
                return result
            }
    }
}
