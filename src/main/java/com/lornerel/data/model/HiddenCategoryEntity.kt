package com.lornerel.data.model

import androidx.room.Entity

/**
 * A category hidden for one profile and content type. The key is made of those values, so
 * HiddenCategoryDao.unhide deletes the row from an entity built from them alone.
 */
@Entity(
    tableName = "hidden_categories",
    primaryKeys = ["profileName", "contentType", "categoryServerId"]
)
data class HiddenCategoryEntity(
    val profileName: String,
    val contentType: ContentType,
    val categoryServerId: String,
    val categoryName: String
)
