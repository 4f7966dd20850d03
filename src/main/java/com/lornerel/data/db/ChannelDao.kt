/*
 * Provides Room access to channels, which hang off a local category id and carry a server
 * channelId. It offers counts and lists as Flows, one-off lookups by local or server id,
 * id-ordered pages, LIKE name searches and deletes by category. Inserts replace on conflict, and
 * deletes are scoped to given categories.
 */
package com.lornerel.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lornerel.data.model.ChannelEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ChannelDao {
    @Query("SELECT COUNT(*) FROM channels")
    fun observeCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM channels WHERE categoryId = :categoryId")
    suspend fun countByCategory(categoryId: Int): Int

    /**
     * An empty categoryIds list matches no rows, so the count is 0.
     */
    @Query("SELECT COUNT(*) FROM channels WHERE categoryId IN (:categoryIds)")
    fun observeCountByCategories(categoryIds: List<Int>): Flow<Int>

    @Query("SELECT COUNT(*) FROM channels WHERE categoryId = :categoryId")
    fun observeCountByCategory(categoryId: Int): Flow<Int>

    @Query("SELECT * FROM channels WHERE categoryId = :categoryId ORDER BY name ASC")
    fun observeByCategory(categoryId: Int): Flow<List<ChannelEntity>>

    @Query("SELECT * FROM channels ORDER BY name ASC")
    fun observeAll(): Flow<List<ChannelEntity>>

    /**
     * Returns the row with the highest local id, or null on an empty table.
     */
    @Query("SELECT * FROM channels ORDER BY id DESC LIMIT 1")
    fun observeLatestChannel(): Flow<ChannelEntity?>

    @Query("SELECT * FROM channels WHERE id = :id")
    fun observeById(id: Int): Flow<ChannelEntity?>

    @Query("SELECT * FROM channels WHERE id = :id")
    suspend fun getById(id: Int): ChannelEntity?

    @Query("SELECT * FROM channels WHERE channelId IN (:channelIds)")
    suspend fun getByChannelIds(channelIds: List<String>): List<ChannelEntity>

    /**
     * Ordering by id keeps pages stable between calls: limit 50 with offset 100 returns rows 101
     * to 150.
     */
    @Query("SELECT * FROM channels ORDER BY id ASC LIMIT :limit OFFSET :offset")
    suspend fun getAllPaginated(limit: Int, offset: Int): List<ChannelEntity>

    @Query("SELECT * FROM channels WHERE categoryId = :categoryId ORDER BY id ASC LIMIT :limit OFFSET :offset")
    suspend fun getByCategoryPaginated(categoryId: Int, limit: Int, offset: Int): List<ChannelEntity>

    /**
     * LIMIT 1 gives one row even if several share the server channel id.
     */
    @Query("SELECT * FROM channels WHERE channelId = :channelServerId LIMIT 1")
    fun observeByChannelId(channelServerId: String): Flow<ChannelEntity?>

    @Query("SELECT * FROM channels WHERE channelId = :channelServerId LIMIT 1")
    suspend fun getByChannelId(channelServerId: String): ChannelEntity?

    @Query("SELECT * FROM channels WHERE name LIKE :searchPattern ORDER BY name ASC")
    suspend fun searchByName(searchPattern: String): List<ChannelEntity>

    /**
     * searchPattern goes to LIKE as given, so callers add the % wildcards. SQLite's LIKE ignores
     * case only for ASCII letters.
     */
    @Query("SELECT * FROM channels WHERE categoryId IN (:categoryIds) AND name LIKE :searchPattern ORDER BY name ASC")
    suspend fun searchByNameInCategories(searchPattern: String, categoryIds: List<Int>): List<ChannelEntity>

    /**
     * Rows whose key already exists are replaced in full.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<ChannelEntity>)

    @Query("DELETE FROM channels WHERE categoryId = :categoryId")
    suspend fun clearByCategory(categoryId: Int)

    /**
     * Deletes only channels in the given local categories; an empty list deletes nothing.
     */
    @Query("DELETE FROM channels WHERE categoryId IN (:categoryIds)")
    suspend fun clearByCategories(categoryIds: List<Int>)
}
