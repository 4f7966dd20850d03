/*
 * Carries the one required integer argument, streamId, for the movie detail screen. It converts
 * that argument to and from a Bundle or a SavedStateHandle, always under the key "streamId". Both
 * readers throw IllegalArgumentException when the key is absent, so the sender must write the
 * value under that exact key.
 */
package com.lornerel.tv.ui.movies

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class MovieDetailFragmentArgs(
  val streamId: Int,
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("streamId", this.streamId)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("streamId", this.streamId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): MovieDetailFragmentArgs {
      bundle.setClassLoader(MovieDetailFragmentArgs::class.java.classLoader)
      val __streamId : Int
      // Bundle.getInt returns 0 for a missing key, so presence is checked first to keep an absent
      // id from being read as 0.
      if (bundle.containsKey("streamId")) {
        __streamId = bundle.getInt("streamId")
      } else {
        throw IllegalArgumentException("Required argument \"streamId\" is missing and does not have an android:defaultValue")
      }
      return MovieDetailFragmentArgs(__streamId)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): MovieDetailFragmentArgs {
      val __streamId : Int?
      if (savedStateHandle.contains("streamId")) {
        __streamId = savedStateHandle["streamId"]
        // A SavedStateHandle can store null under the key, so a present but null value is rejected
        // separately from an absent one.
        if (__streamId == null) {
          throw IllegalArgumentException("Argument \"streamId\" of type integer does not support null values")
        }
      } else {
        throw IllegalArgumentException("Required argument \"streamId\" is missing and does not have an android:defaultValue")
      }
      return MovieDetailFragmentArgs(__streamId)
    }
  }
}
