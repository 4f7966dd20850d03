package com.lornerel.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lornerel.data.model.SeriesEntity
import kotlinx.coroutines.flow.Flow

/**
 * categoryId is the local category id; serverSeriesId holds the server's series id. Episodes
 * link to a series through its local id.
 */
@Dao
interface SeriesDao {
    @Query("SELECT * FROM series WHERE categoryId = :categoryId ORDER BY name ASC")
    fun observeByCategory(categoryId: Int): Flow<List<SeriesEntity>>

    @Query("SELECT * FROM series ORDER BY name ASC")
    fun observeAll(): Flow<List<SeriesEntity>>

    /**
     * The pattern reaches LIKE as given, so callers supply the wildcards.
     */
    @Query("SELECT * FROM series WHERE name LIKE :searchPattern ORDER BY name ASC")
    suspend fun searchByName(searchPattern: String): List<SeriesEntity>

    @Query("SELECT * FROM series WHERE categoryId IN (:categoryIds) AND name LIKE :searchPattern ORDER BY name ASC")
    suspend fun searchByNameInCategories(searchPattern: String, categoryIds: List<Int>): List<SeriesEntity>

    @Query("SELECT COUNT(*) FROM series")
    fun observeCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM series WHERE categoryId = :categoryId")
    fun observeCountByCategory(categoryId: Int): Flow<Int>

    @Query("SELECT COUNT(*) FROM series WHERE categoryId IN (:categoryIds)")
    fun observeCountByCategories(categoryIds: List<Int>): Flow<Int>

    @Query("SELECT * FROM series WHERE id = :localId")
    fun observeByLocalId(localId: Int): Flow<SeriesEntity?>

    @Query("SELECT * FROM series WHERE id = :localId")
    suspend fun getByLocalId(localId: Int): SeriesEntity?

    @Query("SELECT * FROM series WHERE serverSeriesId = :serverId LIMIT 1")
    suspend fun getByServerId(serverId: String): SeriesEntity?

    @Query("SELECT * FROM series WHERE serverSeriesId IN (:serverIds)")
    suspend fun getByServerIds(serverIds: List<String>): List<SeriesEntity>

    /**
     * REPLACE hits the unique serverSeriesId, so a series synced again keeps one row (with a new
     * local id unless the caller passes the old one).
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<SeriesEntity>)

    @Query("DELETE FROM series WHERE categoryId IN (:categoryIds)")
    suspend fun clearByCategories(categoryIds: List<Int>)
}
