/*
 * Provides Room access to category_order, which holds a custom position for each category, per
 * profile and content type. The unique index on profile, content type and server category id,
 * created in the 2-to-3 migration, allows one row per triple. Both inserts replace on conflict, so
 * writing an existing triple overwrites its position. Reads come back sorted by customOrder,
 * either as a Flow that emits again when the table changes or as a one-off list. getMaxOrder and
 * getOrderCount give callers what they need to place a new category after the existing ones.
 */
package com.lornerel.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lornerel.data.model.CategoryOrderEntity
import com.lornerel.data.model.ContentType
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryOrderDao {
    /**
     * Lowest customOrder comes first. Rows with equal values come back in no defined order.
     */
    @Query("""
        SELECT * FROM category_order
        WHERE profileName = :profileName AND contentType = :contentType
        ORDER BY customOrder ASC
    """)
    fun observeOrdersForProfile(
        profileName: String,
        contentType: ContentType
    ): Flow<List<CategoryOrderEntity>>

    /**
     * Same query as the observing version, run once.
     */
    @Query("""
        SELECT * FROM category_order
        WHERE profileName = :profileName AND contentType = :contentType
        ORDER BY customOrder ASC
    """)
    suspend fun getOrdersForProfile(
        profileName: String,
        contentType: ContentType
    ): List<CategoryOrderEntity>

    @Query("""
        SELECT * FROM category_order
        WHERE profileName = :profileName AND contentType = :contentType AND categoryServerId = :categoryServerId
        LIMIT 1
    """)
    /**
     * Returns null when this profile has no saved position for the category in this content type.
     */
    suspend fun getOrderForCategory(
        profileName: String,
        contentType: ContentType,
        categoryServerId: String
    ): CategoryOrderEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(order: CategoryOrderEntity)

    /**
     * With the unique triple index, REPLACE deletes the clashing row and inserts the new one, so
     * each triple keeps a single row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(orders: List<CategoryOrderEntity>)

    @Query("""
        DELETE FROM category_order
        WHERE profileName = :profileName AND contentType = :contentType AND categoryServerId = :categoryServerId
    """)
    suspend fun deleteOrder(
        profileName: String,
        contentType: ContentType,
        categoryServerId: String
    )

    @Query("""
        DELETE FROM category_order
        WHERE profileName = :profileName AND contentType = :contentType
    """)
    suspend fun clearOrdersForProfile(
        profileName: String,
        contentType: ContentType
    )

    /**
     * Removes rows of every content type for the profile, while clearOrdersForProfile keeps the
     * other types.
     */
    @Query("DELETE FROM category_order WHERE profileName = :profileName")
    suspend fun clearAllOrdersForProfile(profileName: String)

    @Query("""
        SELECT COUNT(*) FROM category_order
        WHERE profileName = :profileName AND contentType = :contentType
    """)
    suspend fun getOrderCount(
        profileName: String,
        contentType: ContentType
    ): Int

    @Query("""
        SELECT MAX(customOrder) FROM category_order
        WHERE profileName = :profileName AND contentType = :contentType
    """)
    /**
     * MAX over no rows gives NULL, so an empty profile and type combination returns null rather
     * than 0.
     */
    suspend fun getMaxOrder(
        profileName: String,
        contentType: ContentType
    ): Int?
}
