package com.lornerel.data.model

import androidx.room.PrimaryKey

/**
 * category_id points to the local category row, while category_server_id holds the server's id.
 */
data class ChannelEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val category_id: Int,
    val category_server_id: String,
    val channel_id: String,
    val channel_order: Int,
    val channel_name: String,
    val channel_icon: String?,
    val channel_url: String
)
