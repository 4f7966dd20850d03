/*
 * Builds navigation actions that lead from the favorites screen to live TV, movie detail or series
 * detail. Callers use the companion factory functions, which return private data classes
 * implementing NavDirections. Each action pairs a resource action id with a Bundle built from its
 * constructor values.
 */
package com.lornerel.tv.ui.favorites

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lornerel.tv.R

class FavoritesFragmentDirections private constructor() {
    private data class ActionFavoritesToLivetv(
        val startFullscreen: Boolean = false,
        val channelId: Int = -1
    ) : NavDirections {
        override val actionId = R.id.action_favorites_to_livetv
        /**
         * The getter creates a new Bundle on every read, so changes made to one returned Bundle do
         * not reach later reads.
         */
        override val arguments: Bundle
            get() = Bundle().apply {
                putBoolean("startFullscreen", startFullscreen)
                putInt("channelId", channelId)
            }
    }

    private data class ActionFavoritesToMovieDetail(
        val streamId: Int
    ) : NavDirections {
        override val actionId = R.id.action_favorites_to_movie_detail
        override val arguments: Bundle
            get() = Bundle().apply {
                putInt("streamId", streamId)
            }
    }

    private data class ActionFavoritesToSeriesDetail(
        val seriesId: Int
    ) : NavDirections {
        override val actionId = R.id.action_favorites_to_series_detail
        override val arguments: Bundle
            get() = Bundle().apply {
                putInt("seriesId", seriesId)
            }
    }

    companion object {
        fun actionFavoritesToMovieDetail(streamId: Int): NavDirections =
            ActionFavoritesToMovieDetail(streamId)
        fun actionFavoritesToSeriesDetail(seriesId: Int): NavDirections =
            ActionFavoritesToSeriesDetail(seriesId)
        /**
         * The defaults match the data class defaults, so calling with no arguments gives
         * startFullscreen false and channelId -1.
         */
        fun actionFavoritesToLivetv(startFullscreen: Boolean = false, channelId: Int = -1): NavDirections =
            ActionFavoritesToLivetv(startFullscreen, channelId)
    }
}
