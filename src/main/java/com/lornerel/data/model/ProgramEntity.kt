package com.lornerel.data.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One EPG programme. channel_id is the channel's server id; times are epoch seconds. A channel
 * has one programme per start time, so fetching its EPG again replaces rows instead of adding.
 */
@Entity(tableName = "programs", indices = [Index(value = ["channel_id", "start_time"], unique = true)])
data class ProgramEntity(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val channel_id: String,
    val start_time: Long,
    val end_time: Long,
    val title: String,
    val description: String? = null,
    // The proxy's replay URL, given for past programmes of channels with an archive.
    val catchup_url: String? = null
) {
    val durationSeconds: Long get() = end_time - start_time
}
