/*
 * Models a favorite as one of three data-class variants (movie, series or live channel) that share
 * id, title, image and rating, so one list can hold all three. Each variant fixes its type in the
 * class body, which keeps it out of the generated equality and copy.
 */
package com.lornerel.tv.ui.favorites

/**
 * Sealed class representing a favorite item.
 * Unifies Movie, Series, and Channel data.
 */
sealed class FavoriteItem {
    /**
     * Identity key for the adapter's diff callback: two items with the same id are treated as the
     * same row, even across variants.
     */
    abstract val id: String
    abstract val title: String
    abstract val imageUrl: String?
    abstract val rating: String?
    abstract val type: String

    data class Movie(
        override val id: String,
        override val title: String,
        override val imageUrl: String?,
        override val rating: String?,
        val streamId: Int
    ) : FavoriteItem() {
        /**
         * Shown as-is in the card's type badge.
         */
        override val type: String = "MOVIE"
    }

    data class Series(
        override val id: String,
        override val title: String,
        override val imageUrl: String?,
        override val rating: String?,
        val seriesId: Int
    ) : FavoriteItem() {
        override val type: String = "SERIES"
    }

    data class Channel(
        override val id: String,
        override val title: String,
        override val imageUrl: String?,
        val channelId: Int,
        val channelServerId: String
    ) : FavoriteItem() {
        /**
         * Always null, so the adapter hides the rating badge for channels.
         */
        override val rating: String? = null
        override val type: String = "LIVE"
    }
}
