/*
 * Creates the navigation request from the series list to a series detail screen. It stores the
 * chosen id under "seriesId", the same key that SeriesDetailFragmentArgs reads back.
 */
package com.lornerel.tv.ui.series

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lornerel.tv.R

class SeriesFragmentDirections private constructor() {
    private data class ActionSeriesToSeriesDetail(
        val seriesId: Int
    ) : NavDirections {
        override val actionId: Int = R.id.action_series_to_series_detail

        /**
         * Recomputed on every access, so it returns a new Bundle each time.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putInt("seriesId", this@ActionSeriesToSeriesDetail.seriesId)
                return result
            }
    }

    companion object {
        fun actionSeriesToSeriesDetail(seriesId: Int): NavDirections =
            ActionSeriesToSeriesDetail(seriesId)
    }
}
