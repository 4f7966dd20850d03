package com.lornerel.data.model

import androidx.room.PrimaryKey

/**
 * Season and episode numbers are text, so a plain sort puts "10" before "2".
 */
data class EpisodeEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val series_id: Int,
    val series_server_id: String,
    val season_number: String,
    val episode_number: String,
    val episode_name: String,
    val episode_icon: String?,
    val episode_image: String?,
    val episode_url: String,
    val duration: String? = null,
    val continue_watch: Int? = null
)
