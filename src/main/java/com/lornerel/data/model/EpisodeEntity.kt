package com.lornerel.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Season and episode numbers are text, so a plain sort puts "10" before "2".
 * One row per series, season and episode number, so fetching a series' episodes again replaces them.
 */
@Entity(
    tableName = "episodes",
    indices = [Index(value = ["seriesId", "season", "episodeNum"], unique = true)]
)
data class EpisodeEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    @ColumnInfo(name = "seriesId") val series_id: Int,
    val series_server_id: String,
    @ColumnInfo(name = "season") val season_number: String,
    @ColumnInfo(name = "episodeNum") val episode_number: String,
    val episode_name: String,
    val episode_icon: String?,
    val episode_image: String?,
    val episode_url: String,
    val duration: String? = null,
    @ColumnInfo(name = "continueWatch") val continue_watch: Int? = null
)
