/*
 * Models one continue-watching entry as a sealed type, so callers handle just two cases: a movie
 * or a series episode. Both share identity, display, progress and position fields. Each subclass
 * fixes its own type tag, and an episode also carries series identifiers and builds a season and
 * episode label.
 */
package com.lornerel.tv.ui.continuewatching

sealed class ContinueWatchingItem {
    abstract val id: String
    abstract val title: String
    abstract val imageUrl: String?
    abstract val progressPercent: Int
    abstract val continueWatch: Int
    abstract val duration: Int
    abstract val type: String

    data class Movie(
        override val id: String,
        override val title: String,
        override val imageUrl: String?,
        override val progressPercent: Int,
        override val continueWatch: Int,
        override val duration: Int,
        val streamId: Int
    ) : ContinueWatchingItem() {
        /**
         * Declared in the body, so the tag stays out of equals, hashCode and copy.
         */
        override val type: String = "MOVIE"
    }

    data class Episode(
        override val id: String,
        override val title: String,
        override val imageUrl: String?,
        override val progressPercent: Int,
        override val continueWatch: Int,
        override val duration: Int,
        val seriesName: String,
        val seasonNumber: String,
        val episodeNumber: String,
        val episodeId: Int,
        val seriesId: Int
    ) : ContinueWatchingItem() {
        override val type: String = "SERIES"
        
        /**
         * Numbers are strings inserted unchanged, so "2" and "05" give "S2 E05".
         */
        val episodeInfo: String
            get() = "S${seasonNumber} E${episodeNumber}"
    }
}
