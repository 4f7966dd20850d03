package com.lornerel.data.model

import androidx.room.PrimaryKey

/**
 * The id field is the local row key; category_id holds the server's id as text.
 */
data class CategoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val category_type: Int,
    val category_id: String,
    val category_name: String,
    val category_order: Int
)
