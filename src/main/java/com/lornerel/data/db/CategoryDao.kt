/*
 * Provides Room access to categories. Each row has a local integer id, a server category id and an
 * integer type. Queries filter by type and return either Flows that emit again on change or
 * one-off lists. The server-id lookups turn server ids into the local ids that ChannelDao and
 * MovieDao filter on as categoryId.
 */
package com.lornerel.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lornerel.data.model.CategoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryDao {
    @Query("SELECT COUNT(*) FROM categories")
    suspend fun count(): Int

    /**
     * Groups rows by type, then sorts by name within each type.
     */
    @Query("SELECT * FROM categories ORDER BY type ASC, name ASC")
    fun observeAll(): Flow<List<CategoryEntity>>

    @Query("SELECT serverCategoryId FROM categories WHERE type = :type")
    fun observeAllServerIds(type: Int): Flow<List<String>>

    @Query("SELECT * FROM categories WHERE type = :type ORDER BY name ASC")
    fun observeByType(type: Int): Flow<List<CategoryEntity>>

    @Query("SELECT * FROM categories WHERE type = :type")
    suspend fun getCategoriesByType(type: Int): List<CategoryEntity>

    @Query("SELECT * FROM categories WHERE id = :id")
    suspend fun getById(id: Int): CategoryEntity?

    @Query("SELECT id FROM categories WHERE serverCategoryId IN (:serverCategoryIds)")
    suspend fun getLocalIdsByServerIds(serverCategoryIds: List<String>): List<Int>

    /**
     * Unlike getLocalIdsByServerIds, this also filters by type, so a matching server id under
     * another type is left out. An empty list matches nothing.
     */
    @Query("SELECT id FROM categories WHERE serverCategoryId IN (:serverCategoryIds) AND type = :type")
    fun observeLocalIdsByServerIds(serverCategoryIds: List<String>, type: Int): Flow<List<Int>>

    /**
     * Replaces rows whose key already exists, so a refresh overwrites categories in place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<CategoryEntity>)

    @Query("DELETE FROM categories")
    suspend fun clear()
}
