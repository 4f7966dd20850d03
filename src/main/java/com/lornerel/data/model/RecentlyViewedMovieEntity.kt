package com.lornerel.data.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One movie a profile opened, by its server id. Viewing it again replaces the row (unique index),
 * so the list holds each movie once with its latest viewedAt (epoch milliseconds).
 */
@Entity(tableName = "recently_viewed_movies", indices = [Index(value = ["profileName", "movieServerId"], unique = true)])
data class RecentlyViewedMovieEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val profileName: String,
    val movieServerId: String,
    val viewedAt: Long = System.currentTimeMillis()
)
