package com.lornerel.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * category_id points to the local category row, while category_server_id holds the server's id.
 * The unique channelId keeps one row per server channel when the sync upserts.
 */
@Entity(tableName = "channels", indices = [Index(value = ["channelId"], unique = true)])
data class ChannelEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    @ColumnInfo(name = "categoryId") val category_id: Int,
    val category_server_id: String,
    @ColumnInfo(name = "channelId") val channel_id: String,
    val channel_order: Int,
    @ColumnInfo(name = "name") val channel_name: String,
    val channel_icon: String?,
    val channel_url: String,
    // Filled in by the Live TV view model from the visible categories for display.
    val category_name: String? = null
)
