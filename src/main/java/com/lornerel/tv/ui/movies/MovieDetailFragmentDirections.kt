/*
 * Builds the navigation action from movie detail to the player. The action packs stream id, URL,
 * title, live flag, start position and content type into a Bundle under fixed keys. Only
 * actionMovieDetailToPlayer can create it, and omitted arguments default to not live, position 0
 * and content type "movie".
 */
package com.lornerel.tv.ui.movies

import android.os.Bundle
import androidx.navigation.NavDirections
import com.lornerel.tv.R

class MovieDetailFragmentDirections private constructor() {
  private data class ActionMovieDetailToPlayer(
    val streamId: Int,
    val streamUrl: String,
    val title: String,
    val isLive: Boolean = false,
    val startPosition: Long = 0L,
    val contentType: String = "movie"
  ) : NavDirections {
    override val actionId: Int = R.id.action_movie_detail_to_player

    /**
     * Each read builds a fresh Bundle, so changing a returned bundle does not alter this action's
     * values.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("streamId", this.streamId)
        result.putString("streamUrl", this.streamUrl)
        result.putString("title", this.title)
        result.putBoolean("isLive", this.isLive)
        result.putLong("startPosition", this.startPosition)
        result.putString("contentType", this.contentType)
        return result
      }
  }

  companion object {
    public fun actionMovieDetailToPlayer(
      streamId: Int,
      streamUrl: String,
      title: String,
      isLive: Boolean = false,
      startPosition: Long = 0L,
      contentType: String = "movie"
    ): NavDirections = ActionMovieDetailToPlayer(streamId, streamUrl, title, isLive, startPosition,
        contentType)
  }
}
