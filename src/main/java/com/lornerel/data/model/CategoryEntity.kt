package com.lornerel.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The id field is the local row key; category_id holds the server's id as text.
 * A server id can recur across types, so the sync's REPLACE keeps one row per (server id, type).
 */
@Entity(
    tableName = "categories",
    indices = [Index(value = ["serverCategoryId", "type"], unique = true)]
)
data class CategoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    @ColumnInfo(name = "type") val category_type: Int,
    @ColumnInfo(name = "serverCategoryId") val category_id: String,
    @ColumnInfo(name = "name") val category_name: String,
    val category_order: Int
)
