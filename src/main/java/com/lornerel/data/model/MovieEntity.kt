package com.lornerel.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * id is the local row key and movie_id the server's stream id. category_id points to the local
 * category row and is null for entries built from favorites. The detail columns stay null until
 * the details are fetched; continue_watch (seconds) and duration hold the playback progress.
 */
@Entity(tableName = "movies", indices = [Index(value = ["serverMovieId"], unique = true)])
data class MovieEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    @ColumnInfo(name = "categoryId") val category_id: Int?,
    @ColumnInfo(name = "serverMovieId") val movie_id: String,
    @ColumnInfo(name = "title") val movie_name: String,
    val movie_icon: String?,
    val movie_url: String = "",
    val movie_order: Int = 0,
    val movie_image: String? = null,
    val plot: String? = null,
    @ColumnInfo(name = "casts") val cast: String? = null,
    val duration: String? = null,
    val bitrate: String? = null,
    val rate: Double? = null,
    val rating: Double? = null,
    val genre: String? = null,
    @ColumnInfo(name = "continueWatch") val continue_watch: Int? = null
)
