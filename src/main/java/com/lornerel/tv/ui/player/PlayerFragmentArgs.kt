/*
 * Carries the player screen's six navigation arguments and converts them to and from a Bundle or a
 * SavedStateHandle under the same string keys. streamId, streamUrl and title are required. isLive,
 * startPosition and contentType fall back to false, 0L and "movie" when their key is absent. Both
 * readers throw IllegalArgumentException for a missing required key or a null value, so the keys
 * written by toBundle and toSavedStateHandle must match the keys the two readers look up.
 */
package com.lornerel.tv.ui.player

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * The constructor defaults equal the readers' fallbacks, so an instance built with defaults and
 * passed through toBundle and fromBundle comes back equal.
 */
data class PlayerFragmentArgs(
    val streamId: Int,
    val streamUrl: String,
    val title: String,
    val isLive: Boolean = false,
    val startPosition: Long = 0L,
    val contentType: String = "movie"
) : NavArgs {
    /**
     * Every field is written, defaults included, so fromBundle never takes a fallback branch for a
     * Bundle built here.
     */
    fun toBundle(): Bundle = Bundle().apply {
        putInt("streamId", streamId)
        putString("streamUrl", streamUrl)
        putString("title", title)
        putBoolean("isLive", isLive)
        putLong("startPosition", startPosition)
        putString("contentType", contentType)
    }

    /**
     * Uses the same keys as toBundle. Values are stored boxed and read back with typed get calls
     * in fromSavedStateHandle.
     */
    fun toSavedStateHandle(): SavedStateHandle = SavedStateHandle().apply {
        set("streamId", streamId)
        set("streamUrl", streamUrl)
        set("title", title)
        set("isLive", isLive)
        set("startPosition", startPosition)
        set("contentType", contentType)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PlayerFragmentArgs {
            // Sets the Bundle's class loader to this class's loader before any value is read.
            bundle.classLoader = PlayerFragmentArgs::class.java.classLoader
            val streamId: Int
            // The containsKey check is needed because getInt returns 0 for an absent key. Without
            // it, a Bundle lacking "streamId" would silently yield streamId 0 instead of throwing.
            if (bundle.containsKey("streamId")) {
                streamId = bundle.getInt("streamId")
            } else {
                throw IllegalArgumentException("Required argument \"streamId\" is missing and does not have an android:defaultValue")
            }
            val streamUrl: String
            if (bundle.containsKey("streamUrl")) {
                // The key can be present with a null value. That case is rejected rather than
                // treated as missing.
                streamUrl = bundle.getString("streamUrl") ?: throw IllegalArgumentException("Argument \"streamUrl\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"streamUrl\" is missing and does not have an android:defaultValue")
            }
            val title: String
            if (bundle.containsKey("title")) {
                title = bundle.getString("title") ?: throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            // Optional booleans and longs take their default only when the key is absent. A stored
            // value, even false or 0, is used as it is.
            val isLive = if (bundle.containsKey("isLive")) bundle.getBoolean("isLive") else false
            val startPosition = if (bundle.containsKey("startPosition")) bundle.getLong("startPosition") else 0L
            val contentType = if (bundle.containsKey("contentType")) {
                // A present but null contentType throws instead of falling back to "movie". Only
                // an absent key gives the default.
                bundle.getString("contentType") ?: throw IllegalArgumentException("Argument \"contentType\" is marked as non-null but was passed a null value.")
            } else "movie"
            return PlayerFragmentArgs(streamId, streamUrl, title, isLive, startPosition, contentType)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PlayerFragmentArgs {
            val streamId: Int
            if (savedStateHandle.contains("streamId")) {
                // SavedStateHandle.get returns a nullable value. A key present with null throws
                // even for the Int field, unlike fromBundle, where getInt cannot yield null.
                streamId = savedStateHandle.get<Int>("streamId") ?: throw IllegalArgumentException("Argument \"streamId\" of type integer does not support null values")
            } else {
                throw IllegalArgumentException("Required argument \"streamId\" is missing and does not have an android:defaultValue")
            }
            val streamUrl: String
            if (savedStateHandle.contains("streamUrl")) {
                streamUrl = savedStateHandle.get<String>("streamUrl") ?: throw IllegalArgumentException("Argument \"streamUrl\" is marked as non-null but was passed a null value")
            } else {
                throw IllegalArgumentException("Required argument \"streamUrl\" is missing and does not have an android:defaultValue")
            }
            val title: String
            if (savedStateHandle.contains("title")) {
                title = savedStateHandle.get<String>("title") ?: throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value")
            } else {
                throw IllegalArgumentException("Required argument \"title\" is missing and does not have an android:defaultValue")
            }
            // For optional primitives, an absent key gives the default, but a present null value
            // throws.
            val isLive: Boolean = if (savedStateHandle.contains("isLive")) {
                savedStateHandle.get<Boolean>("isLive") ?: throw IllegalArgumentException("Argument \"isLive\" of type boolean does not support null values")
            } else false
            val startPosition: Long = if (savedStateHandle.contains("startPosition")) {
                savedStateHandle.get<Long>("startPosition") ?: throw IllegalArgumentException("Argument \"startPosition\" of type long does not support null values")
            } else 0L
            val contentType: String = if (savedStateHandle.contains("contentType")) {
                savedStateHandle.get<String>("contentType") ?: throw IllegalArgumentException("Argument \"contentType\" is marked as non-null but was passed a null value")
            } else "movie"
            // Argument order must match the constructor, since the values are passed by position.
            return PlayerFragmentArgs(streamId, streamUrl, title, isLive, startPosition, contentType)
        }
    }
}
