/*
 * Builds the action from the movie list to the detail screen, carrying only streamId under the key
 * MovieDetailFragmentArgs reads back.
 */
package com.lornerel.tv.ui.movies

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lornerel.tv.R

class MoviesFragmentDirections private constructor() {
  private data class ActionMoviesToMovieDetail(
    val streamId: Int
  ) : NavDirections {
    override val actionId: Int = R.id.action_movies_to_movie_detail

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("streamId", this.streamId)
        return result
      }
  }

  companion object {
    public fun actionMoviesToMovieDetail(streamId: Int): NavDirections =
        ActionMoviesToMovieDetail(streamId)
  }
}
