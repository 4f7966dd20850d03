package com.lornerel.data.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One channel a profile opened, by its server id. Viewing it again replaces the row (unique index),
 * so the list holds each channel once with its latest viewedAt (epoch milliseconds).
 */
@Entity(tableName = "recently_viewed", indices = [Index(value = ["profileName", "channelServerId"], unique = true)])
data class RecentlyViewedEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val profileName: String,
    val channelServerId: String,
    val viewedAt: Long = System.currentTimeMillis()
)
