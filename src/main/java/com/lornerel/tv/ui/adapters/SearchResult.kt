/*
 * Models the three kinds of search hit that share one list: movies and series carry a rating, and
 * live channels always report none.
 */
package com.lornerel.tv.ui.adapters

sealed class SearchResult {
    abstract val id: String
    abstract val title: String
    abstract val imageUrl: String?
    abstract val type: String
    abstract val rating: String?

    data class Movie(
        override val id: String,
        override val title: String,
        override val imageUrl: String?,
        override val rating: String?,
        val streamId: Int
    ) : SearchResult() {
        // This is declared in the class body, so it is left out of the generated equals, hashCode
        // and copy.
        override val type = "MOVIE"
    }

    data class Series(
        override val id: String,
        override val title: String,
        override val imageUrl: String?,
        override val rating: String?,
        val seriesId: Int
    ) : SearchResult() {
        override val type = "SERIES"
    }

    data class Channel(
        override val id: String,
        override val title: String,
        override val imageUrl: String?,
        val streamId: Int
    ) : SearchResult() {
        override val type = "LIVE"
        /**
         * A null rating keeps the adapter's rating badge hidden for channels.
         */
        override val rating: String? = null
    }
}
