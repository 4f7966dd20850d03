/*
 * Builds NavDirections objects that pair a navigation action id with its arguments for moves away
 * from home. The live TV action carries startFullscreen and channelId; every other action carries
 * only an action id. Callers reach all of them through companion factory functions, since the
 * outer constructor is private.
 */
package com.lornerel.tv.ui.home

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.lornerel.tv.R

class HomeFragmentDirections private constructor() {
  /**
   * As a data class, two instances with equal argument values compare equal.
   */
  private data class ActionHomeToLivetv(
    val startFullscreen: Boolean = false,
    val channelId: Int = -1
  ) : NavDirections {
    public override val actionId: Int = R.id.action_home_to_livetv

    public override val arguments: Bundle
      get() {
        // Each read of arguments builds a fresh Bundle holding both keys.
        val result = Bundle()
        result.putBoolean("startFullscreen", this.startFullscreen)
        result.putInt("channelId", this.channelId)
        return result
      }
  }

  public companion object {
    /**
     * Omitted values fall back to defaults, so actionHomeToLivetv(true) yields startFullscreen
     * true and channelId -1.
     */
    public fun actionHomeToLivetv(startFullscreen: Boolean = false, channelId: Int = -1):
        NavDirections = ActionHomeToLivetv(startFullscreen, channelId)

    public fun actionHomeToMovies(): NavDirections =
        ActionOnlyNavDirections(R.id.action_home_to_movies)

    public fun actionHomeToSeries(): NavDirections =
        ActionOnlyNavDirections(R.id.action_home_to_series)

    public fun actionHomeToSearch(): NavDirections =
        ActionOnlyNavDirections(R.id.action_home_to_search)

    public fun actionHomeToSettings(): NavDirections =
        ActionOnlyNavDirections(R.id.action_home_to_settings)

    public fun actionHomeToAccount(): NavDirections =
        ActionOnlyNavDirections(R.id.action_home_to_account)

    public fun actionHomeToSync(): NavDirections =
        ActionOnlyNavDirections(R.id.action_home_to_sync)

    public fun actionHomeToFavorites(): NavDirections =
        ActionOnlyNavDirections(R.id.action_home_to_favorites)

    public fun actionHomeToContinueWatching(): NavDirections =
        ActionOnlyNavDirections(R.id.action_home_to_continue_watching)
  }
}
