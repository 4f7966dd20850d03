/*
 * Builds the navigation actions that leave the continue-watching screen. Each companion function
 * wraps an id in a private data class whose actionId names the action. Its arguments getter puts
 * the id into a new Bundle on every read, under "streamId" or "seriesId".
 */
package com.lornerel.tv.ui.continuewatching

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lornerel.tv.R

class ContinueWatchingFragmentDirections private constructor() {
  private data class ActionContinueWatchingToMovieDetail(
    public val streamId: Int,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_continue_watching_to_movie_detail

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The key must match the destination's argument name, or the detail screen will not find
        // the id.
        result.putInt("streamId", this.streamId)
        return result
      }
  }

  private data class ActionContinueWatchingToSeriesDetail(
    public val seriesId: Int,
  ) : NavDirections {
    public override val actionId: Int = R.id.action_continue_watching_to_series_detail

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("seriesId", this.seriesId)
        return result
      }
  }

  public companion object {
    public fun actionContinueWatchingToMovieDetail(streamId: Int): NavDirections =
        ActionContinueWatchingToMovieDetail(streamId)

    public fun actionContinueWatchingToSeriesDetail(seriesId: Int): NavDirections =
        ActionContinueWatchingToSeriesDetail(seriesId)
  }
}
