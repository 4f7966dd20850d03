/*
 * Carries the series id a detail screen needs and converts it to and from a Bundle or a
 * SavedStateHandle under the key "seriesId". Both factory methods throw IllegalArgumentException
 * when the key is absent, so every caller must supply the id.
 */
package com.lornerel.tv.ui.series

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class SeriesDetailFragmentArgs(
    val seriesId: Int
) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putInt("seriesId", this@SeriesDetailFragmentArgs.seriesId)
    }

    fun toSavedStateHandle(): SavedStateHandle = SavedStateHandle().apply {
        set("seriesId", this@SeriesDetailFragmentArgs.seriesId)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SeriesDetailFragmentArgs {
            // Sets the bundle's class loader before reading it, so any parcelable contents
            // unmarshal with this app's classes.
            bundle.classLoader = SeriesDetailFragmentArgs::class.java.classLoader
            val __seriesId : Int
            if (bundle.containsKey("seriesId")) {
                __seriesId = bundle.getInt("seriesId")
            } else {
                throw IllegalArgumentException("Required argument \"seriesId\" is missing and does not have an android:defaultValue")
            }
            return SeriesDetailFragmentArgs(__seriesId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SeriesDetailFragmentArgs {
            val __seriesId : Int?
            if (savedStateHandle.contains("seriesId")) {
                __seriesId = savedStateHandle["seriesId"]
                // A key that is present but holds null is rejected on its own, because an Int id
                // cannot be null. For example, a handle holding seriesId=null throws here instead
                // of defaulting to zero.
                if (__seriesId == null) {
                    throw IllegalArgumentException("Argument \"seriesId\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"seriesId\" is missing and does not have an android:defaultValue")
            }
            return SeriesDetailFragmentArgs(__seriesId)
        }
    }
}
