package com.lornerel.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lornerel.data.model.EpisodeEntity
import kotlinx.coroutines.flow.Flow

/**
 * Episodes link to a series through its local id, not the server id. updateProgress and
 * clearBySeries change nothing when the id has no rows, and observeBySeries then emits an empty
 * list.
 */
@Dao
interface EpisodeDao {
    /**
     * Count episodes for a series
     */
    @Query("SELECT COUNT(*) FROM episodes WHERE seriesId = :localSeriesId")
    suspend fun countBySeries(localSeriesId: Int): Int

    /**
     * Observe episodes by series as Flow
     */
    @Query("SELECT * FROM episodes WHERE seriesId = :seriesLocalId ORDER BY CAST(season AS INTEGER) ASC, CAST(episodeNum AS INTEGER) ASC")
    fun observeBySeries(seriesLocalId: Int): Flow<List<EpisodeEntity>>

    /**
     * Episodes with a saved position, for continue watching; a null or zero position is left out.
     */
    @Query("SELECT * FROM episodes WHERE continueWatch > 0 ORDER BY seriesId ASC, CAST(season AS INTEGER) ASC, CAST(episodeNum AS INTEGER) ASC")
    fun observeEpisodesWithProgress(): Flow<List<EpisodeEntity>>

    /**
     * Observe distinct seasons for a series
     */
    @Query("SELECT DISTINCT season FROM episodes WHERE seriesId = :localSeriesId ORDER BY CAST(season AS INTEGER) ASC")
    fun observeSeasonsForSeries(localSeriesId: Int): Flow<List<String>>

    /**
     * Insert or replace episodes
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<EpisodeEntity>)

    /**
     * Update watch progress for continue watching
     */
    @Query("UPDATE episodes SET continueWatch = :continueWatch, duration = :duration WHERE id = :episodeId")
    suspend fun updateProgress(episodeId: Int, continueWatch: Int, duration: String)

    /**
     * Clear all episodes for a series
     */
    @Query("DELETE FROM episodes WHERE seriesId = :seriesLocalId")
    suspend fun clearBySeries(seriesLocalId: Int)
}
