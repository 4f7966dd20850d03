package com.lornerel.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lornerel.data.model.ProgramEntity

/**
 * EPG programmes keyed by the channel's server id; all times are epoch seconds. A programme is
 * current when start_time <= now < end_time, and next when it is the first to start after now.
 */
@Dao
interface ProgramDao {
    @Query("SELECT * FROM programs WHERE channel_id = :channelId AND start_time <= :now AND end_time > :now LIMIT 1")
    suspend fun getCurrentProgram(channelId: String, now: Long): ProgramEntity?

    @Query("SELECT * FROM programs WHERE channel_id IN (:channelIds) AND start_time <= :now AND end_time > :now")
    suspend fun getCurrentProgramsForChannels(channelIds: List<String>, now: Long): List<ProgramEntity>

    /**
     * One row per channel: the programme with the smallest start time after now.
     */
    @Query("""
        SELECT * FROM programs p
        WHERE p.channel_id IN (:channelIds) AND p.start_time = (
            SELECT MIN(start_time) FROM programs WHERE channel_id = p.channel_id AND start_time > :now
        )
    """)
    suspend fun getNextProgramsForChannels(channelIds: List<String>, now: Long): List<ProgramEntity>

    /**
     * Programmes that overlap [start, end), so one already running at start is included.
     */
    @Query("""
        SELECT * FROM programs
        WHERE channel_id IN (:channelIds) AND end_time > :start AND start_time < :end
        ORDER BY channel_id ASC, start_time ASC
    """)
    suspend fun getProgramsForChannelsByTimeRange(channelIds: List<String>, start: Long, end: Long): List<ProgramEntity>

    @Query("SELECT * FROM programs WHERE catchup_url IS NOT NULL ORDER BY start_time DESC LIMIT :limit")
    suspend fun getCatchUpPrograms(limit: Int): List<ProgramEntity>

    /**
     * REPLACE hits the unique (channel_id, start_time), so an EPG fetched again replaces rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<ProgramEntity>)
}
