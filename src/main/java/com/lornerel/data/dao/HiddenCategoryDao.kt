/*
 * Provides Room access to hidden_categories, which records the categories each profile has hidden,
 * per content type and server category id. Hiding is an insert that replaces on conflict. Unhiding
 * is either a delete of a whole entity or a delete by profile, type and server id. Reads include a
 * sorted Flow for settings lists, a plain id list for filtering, and an EXISTS flow for a single
 * category's state.
 */
package com.lornerel.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lornerel.data.model.ContentType
import com.lornerel.data.model.HiddenCategoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface HiddenCategoryDao {
    @Query("""
        SELECT * FROM hidden_categories
        WHERE profileName = :profileName AND contentType = :contentType
        ORDER BY categoryName ASC
    """)
    /**
     * Sorted by category name and emitted again whenever the table changes.
     */
    fun observeHiddenCategories(profileName: String, contentType: ContentType): Flow<List<HiddenCategoryEntity>>

    /**
     * Returns rows of every profile and content type.
     */
    @Query("SELECT * FROM hidden_categories")
    suspend fun getAll(): List<HiddenCategoryEntity>

    @Query("""
        SELECT categoryServerId FROM hidden_categories
        WHERE profileName = :profileName AND contentType = :contentType
    """)
    /**
     * Returns only server ids, ready for filtering content lists by set membership.
     */
    suspend fun getHiddenCategoryIds(profileName: String, contentType: ContentType): List<String>

    /**
     * Hiding a category twice leaves one row when the entity's unique key clashes.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun hide(entity: HiddenCategoryEntity)

    @Delete
    suspend fun unhide(entity: HiddenCategoryEntity)

    @Query("""
        DELETE FROM hidden_categories
        WHERE profileName = :profileName AND contentType = :contentType AND categoryServerId = :categoryServerId
    """)
    suspend fun unhideByServerId(profileName: String, contentType: ContentType, categoryServerId: String)

    @Query("""
        SELECT EXISTS(
            SELECT 1 FROM hidden_categories
            WHERE profileName = :profileName AND contentType = :contentType AND categoryServerId = :categoryServerId
        )
    """)
    /**
     * EXISTS yields 0 or 1, which Room reads as false or true.
     */
    fun isHidden(profileName: String, contentType: ContentType, categoryServerId: String): Flow<Boolean>

    @Query("""
        SELECT * FROM hidden_categories
        WHERE profileName = :profileName AND contentType = :contentType AND categoryServerId = :categoryServerId
    """)
    /**
     * Returns null when the category is not hidden for that profile and type.
     */
    suspend fun getHiddenCategory(profileName: String, contentType: ContentType, categoryServerId: String): HiddenCategoryEntity?

    @Query("""
        DELETE FROM hidden_categories
        WHERE profileName = :profileName AND contentType = :contentType
    """)
    /**
     * Clears one profile's hidden categories for one content type only.
     */
    suspend fun clearAll(profileName: String, contentType: ContentType)
}
