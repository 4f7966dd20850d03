/*
 * Provides Room access to recently_viewed_series, each profile's series history. Inserts replace
 * on conflict, reads come newest first through a Flow capped at 5 rows, and deleteOldestEntries
 * trims the table to a given number of the newest rows per profile.
 */
package com.lornerel.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lornerel.data.model.RecentlyViewedSeriesEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface RecentlyViewedSeriesDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecentlyViewed(recentlyViewed: RecentlyViewedSeriesEntity)

    @Query("""
        SELECT * FROM recently_viewed_series
        WHERE profileName = :profileName
        ORDER BY viewedAt DESC
        LIMIT 5
    """)
    /**
     * The cap of 5 is applied only when reading; older rows stay stored until trimmed.
     */
    fun getRecentlyViewedForProfile(profileName: String): Flow<List<RecentlyViewedSeriesEntity>>

    @Query("DELETE FROM recently_viewed_series WHERE profileName = :profileName")
    suspend fun clearForProfile(profileName: String)

    @Delete
    suspend fun delete(recentlyViewed: RecentlyViewedSeriesEntity)

    /**
     * Keeps the count newest rows by viewedAt and deletes the rest: with count 5 and 7 rows, the
     * two oldest go. A count of 0 empties the profile's history, and a negative count deletes
     * nothing.
     */
    @Query("""
        DELETE FROM recently_viewed_series
        WHERE profileName = :profileName AND id NOT IN (
            SELECT id FROM recently_viewed_series
            WHERE profileName = :profileName
            ORDER BY viewedAt DESC
            LIMIT :count
        )
    """)
    suspend fun deleteOldestEntries(profileName: String, count: Int)

    @Query("SELECT COUNT(*) FROM recently_viewed_series WHERE profileName = :profileName")
    suspend fun getCountForProfile(profileName: String): Int

    /**
     * LIMIT 1 returns one row even if several share the series id.
     */
    @Query("SELECT * FROM recently_viewed_series WHERE profileName = :profileName AND seriesServerId = :seriesServerId LIMIT 1")
    suspend fun getRecentlyViewedEntry(profileName: String, seriesServerId: String): RecentlyViewedSeriesEntity?

    @Query("DELETE FROM recently_viewed_series")
    suspend fun clearAll()
}
