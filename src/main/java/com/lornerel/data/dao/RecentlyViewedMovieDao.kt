/*
 * Provides Room access to recently_viewed_movies, each profile's movie history. Inserts replace on
 * conflict, reads come newest first through a Flow capped at 50 rows, and deleteOldestEntries
 * trims the table to a given number of the newest rows per profile.
 */
package com.lornerel.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lornerel.data.model.RecentlyViewedMovieEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface RecentlyViewedMovieDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecentlyViewed(recentlyViewed: RecentlyViewedMovieEntity)

    @Query("""
        SELECT * FROM recently_viewed_movies
        WHERE profileName = :profileName
        ORDER BY viewedAt DESC
        LIMIT 50
    """)
    /**
     * The 50-row cap is applied only when reading; rows beyond it stay until trimmed.
     */
    fun getRecentlyViewedForProfile(profileName: String): Flow<List<RecentlyViewedMovieEntity>>

    @Query("DELETE FROM recently_viewed_movies WHERE profileName = :profileName")
    suspend fun clearForProfile(profileName: String)

    @Delete
    suspend fun delete(recentlyViewed: RecentlyViewedMovieEntity)

    /**
     * Keeps the count newest rows by viewedAt and deletes the rest: with count 50 and 53 rows, the
     * three oldest go. A count of 0 empties the profile's history, and a negative count deletes
     * nothing.
     */
    @Query("""
        DELETE FROM recently_viewed_movies
        WHERE profileName = :profileName AND id NOT IN (
            SELECT id FROM recently_viewed_movies
            WHERE profileName = :profileName
            ORDER BY viewedAt DESC
            LIMIT :count
        )
    """)
    suspend fun deleteOldestEntries(profileName: String, count: Int)

    @Query("SELECT COUNT(*) FROM recently_viewed_movies WHERE profileName = :profileName")
    suspend fun getCountForProfile(profileName: String): Int

    /**
     * LIMIT 1 returns one row even if several share the movie id.
     */
    @Query("SELECT * FROM recently_viewed_movies WHERE profileName = :profileName AND movieServerId = :movieServerId LIMIT 1")
    suspend fun getRecentlyViewedEntry(profileName: String, movieServerId: String): RecentlyViewedMovieEntity?

    @Query("DELETE FROM recently_viewed_movies")
    suspend fun clearAll()
}
