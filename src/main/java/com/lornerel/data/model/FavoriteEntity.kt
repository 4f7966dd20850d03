package com.lornerel.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One favourite item of one profile. itemType is "live", "movie" or "series"; itemServerId is
 * the item's server id. The unique index is the one the 1→2 migration creates.
 */
@Entity(
    tableName = "favorites",
    indices = [Index(value = ["profileName", "favoriteType", "itemServerId"], unique = true)]
)
data class FavoriteEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val profileName: String,
    @ColumnInfo(name = "favoriteType") val itemType: String,
    val itemServerId: String,
    val itemName: String,
    val itemIcon: String?,
    val addedAt: Long = System.currentTimeMillis()
)
