package com.lornerel.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * id is the local row key (episodes link to it) and series_id the server's id. category_id points
 * to the local category row. rating is kept as the server's text, so "N/A" stays possible.
 */
@Entity(tableName = "series", indices = [Index(value = ["serverSeriesId"], unique = true)])
data class SeriesEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    @ColumnInfo(name = "categoryId") val category_id: Int,
    @ColumnInfo(name = "serverSeriesId") val series_id: String,
    @ColumnInfo(name = "name") val series_name: String,
    val series_icon: String?,
    val series_image: String? = null,
    val series_order: Int = 0,
    val plot: String? = null,
    val genre: String? = null,
    val rating: String? = null
)
