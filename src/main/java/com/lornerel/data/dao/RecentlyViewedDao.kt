/*
 * Provides Room access to recently_viewed, each profile's channel history. Entries are inserted
 * with replace on conflict and read newest first through a Flow capped at 10 rows.
 * deleteOldestEntries trims the table by keeping a given number of the newest rows per profile.
 */
package com.lornerel.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lornerel.data.model.RecentlyViewedEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface RecentlyViewedDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecentlyViewed(recentlyViewed: RecentlyViewedEntity)

    @Query("""
        SELECT * FROM recently_viewed
        WHERE profileName = :profileName
        ORDER BY viewedAt DESC
        LIMIT 10
    """)
    /**
     * The LIMIT 10 cap is applied only when reading; older rows stay stored until they are
     * trimmed.
     */
    fun getRecentlyViewedForProfile(profileName: String): Flow<List<RecentlyViewedEntity>>

    @Query("DELETE FROM recently_viewed WHERE profileName = :profileName")
    suspend fun clearForProfile(profileName: String)

    @Delete
    suspend fun delete(recentlyViewed: RecentlyViewedEntity)

    /**
     * Keeps the count newest rows by viewedAt and deletes the rest: with count 10 and 12 rows, the
     * two oldest go. A count of 0 deletes all of the profile's rows, and a negative count keeps
     * all, because SQLite treats a negative LIMIT as no limit.
     */
    @Query("""
        DELETE FROM recently_viewed
        WHERE profileName = :profileName AND id NOT IN (
            SELECT id FROM recently_viewed
            WHERE profileName = :profileName
            ORDER BY viewedAt DESC
            LIMIT :count
        )
    """)
    suspend fun deleteOldestEntries(profileName: String, count: Int)

    @Query("SELECT COUNT(*) FROM recently_viewed WHERE profileName = :profileName")
    suspend fun getCountForProfile(profileName: String): Int

    /**
     * LIMIT 1 returns one row even if several share the channel id.
     */
    @Query("SELECT * FROM recently_viewed WHERE profileName = :profileName AND channelServerId = :channelServerId LIMIT 1")
    suspend fun getRecentlyViewedEntry(profileName: String, channelServerId: String): RecentlyViewedEntity?

    @Query("DELETE FROM recently_viewed")
    suspend fun clearAll()
}
