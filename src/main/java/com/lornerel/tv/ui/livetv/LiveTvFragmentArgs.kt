/*
 * Carries the live TV screen's fullscreen flag and channel ID, converting them to and from a
 * Bundle or a SavedStateHandle under the keys "startFullscreen" and "channelId". Each pair of
 * methods uses the same keys and defaults, so writing and reading back gives equal values, and an
 * absent key becomes false or -1.
 */
package com.lornerel.tv.ui.livetv

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

public data class LiveTvFragmentArgs(
  public val startFullscreen: Boolean = false,
  public val channelId: Int = -1,
) : NavArgs {
  public fun toBundle(): Bundle {
    val result = Bundle()
    result.putBoolean("startFullscreen", this.startFullscreen)
    result.putInt("channelId", this.channelId)
    return result
  }

  public fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("startFullscreen", this.startFullscreen)
    result.set("channelId", this.channelId)
    return result
  }

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): LiveTvFragmentArgs {
      bundle.classLoader = LiveTvFragmentArgs::class.java.classLoader
      val __startFullscreen : Boolean
      if (bundle.containsKey("startFullscreen")) {
        __startFullscreen = bundle.getBoolean("startFullscreen")
      } else {
        __startFullscreen = false
      }
      val __channelId : Int
      if (bundle.containsKey("channelId")) {
        __channelId = bundle.getInt("channelId")
      } else {
        __channelId = -1
      }
      return LiveTvFragmentArgs(__startFullscreen, __channelId)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): LiveTvFragmentArgs {
      val __startFullscreen : Boolean?
      if (savedStateHandle.contains("startFullscreen")) {
        __startFullscreen = savedStateHandle["startFullscreen"]
        // A key that is present but holds null throws instead of taking the default, so a handle
        // with "channelId" set to null fails while one without that key yields -1.
        if (__startFullscreen == null) {
          throw IllegalArgumentException("Argument \"startFullscreen\" of type boolean does not support null values")
      }
    } else {
        __startFullscreen = false
      }
      val __channelId : Int?
      if (savedStateHandle.contains("channelId")) {
        __channelId = savedStateHandle["channelId"]
        if (__channelId == null) {
          throw IllegalArgumentException("Argument \"channelId\" of type integer does not support null values")
      }
    } else {
        __channelId = -1
      }
      return LiveTvFragmentArgs(__startFullscreen, __channelId)
    }
  }
}
