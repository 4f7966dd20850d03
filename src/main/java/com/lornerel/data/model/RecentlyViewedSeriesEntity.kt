package com.lornerel.data.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One series a profile opened, by its server id. Viewing it again replaces the row (unique index),
 * so the list holds each series once with its latest viewedAt (epoch milliseconds).
 */
@Entity(tableName = "recently_viewed_series", indices = [Index(value = ["profileName", "seriesServerId"], unique = true)])
data class RecentlyViewedSeriesEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val profileName: String,
    val seriesServerId: String,
    val viewedAt: Long = System.currentTimeMillis()
)
