/*
 * Holds a profile's own position for one category within one content type, storing the category's
 * server id instead of its local row id.
 */
package com.lornerel.data.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index allows only one saved order per profile, content type and server category id.
 */
@Entity(
    tableName = "category_order",
    indices = [Index(value = ["profileName", "contentType", "categoryServerId"], unique = true)]
)
data class CategoryOrderEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val profileName: String,
    val contentType: ContentType,
    val categoryServerId: String,
    val customOrder: Int,
    val updatedAt: Long = System.currentTimeMillis()
)
