package com.lornerel.data.repo

import android.os.Build
import com.lornerel.data.db.AppDatabase
import com.lornerel.data.model.CategoryEntity
import com.lornerel.data.model.ChannelEntity
import com.lornerel.data.model.ProgramEntity
import com.lornerel.data.model.RecentlyViewedEntity
import com.lornerel.data.remote.ProxyApi
import com.lornerel.data.remote.dto.StbRequest
import com.lornerel.tv.security.ActivationPrefs
import com.lornerel.tv.ui.livetv.ChannelSortOption
import com.lornerel.tv.ui.livetv.ReplayItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Live channels, their categories and EPG. Channels and categories come from the synced database;
 * the EPG is fetched from the proxy per channel (short EPG) and kept in the programs table.
 */
class LiveTvRepository(
    private val database: AppDatabase,
    private val api: ProxyApi,
    private val activationPrefs: ActivationPrefs
) {
    private val categoryDao = database.categoryDao()
    private val channelDao = database.channelDao()
    private val programDao = database.programDao()
    private val recentlyViewedDao = database.recentlyViewedDao()

    /** Live TV categories are type 1. */
    fun channelCategories(): Flow<List<CategoryEntity>> = categoryDao.observeByType(LIVE_TYPE)

    fun allChannels(): Flow<List<ChannelEntity>> = channelDao.observeAll()

    fun observeAllLiveChannels(sort: ChannelSortOption): Flow<List<ChannelEntity>> =
        channelDao.observeAll().map { it.sortedWith(sort) }

    fun observeLiveChannels(categoryId: Int, sort: ChannelSortOption): Flow<List<ChannelEntity>> =
        channelDao.observeByCategory(categoryId).map { it.sortedWith(sort) }

    private fun List<ChannelEntity>.sortedWith(sort: ChannelSortOption): List<ChannelEntity> = when (sort) {
        ChannelSortOption.DEFAULT -> sortedBy { it.channel_order }
        ChannelSortOption.A_TO_Z -> sortedBy { it.channel_name.lowercase() }
        ChannelSortOption.Z_TO_A -> sortedByDescending { it.channel_name.lowercase() }
    }

    /** Channel counts keyed by local category id, for the given server category ids. */
    suspend fun getLiveCountsByCategoryIds(categoryServerIds: List<String>): Map<Int, Int> = withContext(Dispatchers.IO) {
        categoryDao.getCategoriesByType(LIVE_TYPE)
            .filter { it.category_id in categoryServerIds }
            .associate { it.id to channelDao.countByCategory(it.id) }
    }

    /** The profile's last channels, newest first (the DAO reads at most 10). */
    fun recentlyViewedChannels(profileName: String): Flow<List<ChannelEntity>> =
        recentlyViewedDao.getRecentlyViewedForProfile(profileName).map { rows ->
            val byServerId = channelDao.getByChannelIds(rows.map { it.channelServerId }).associateBy { it.channel_id }
            rows.mapNotNull { byServerId[it.channelServerId] }
        }

    suspend fun addToRecentlyViewed(profileName: String, channel: ChannelEntity): Unit = withContext(Dispatchers.IO) {
        recentlyViewedDao.insertRecentlyViewed(RecentlyViewedEntity(profileName = profileName, channelServerId = channel.channel_id))
        recentlyViewedDao.deleteOldestEntries(profileName, RECENT_CHANNELS)
    }

    suspend fun searchChannelsByCategoryId(categoryId: Int, query: String): List<ChannelEntity> =
        channelDao.searchByNameInCategories("%$query%", listOf(categoryId))

    suspend fun searchChannelsAllGroups(query: String): List<ChannelEntity> = channelDao.searchByName("%$query%")

    /** Fetches the channel's short EPG from the proxy and stores it. */
    suspend fun fetchEpgForChannel(channel: ChannelEntity, limit: Int): Result<List<ProgramEntity>> = runCatching {
        val programs = api.shortEpg(stbRequest(), channel.channel_id, limit).map {
            ProgramEntity(
                channel_id = it.channelId,
                start_time = it.start,
                end_time = it.end,
                title = it.title,
                description = it.description,
                catchup_url = it.catchUpUrl
            )
        }
        programDao.upsertAll(programs)
        programs
    }

    /** Fetches every channel's EPG; the first failure is thrown, so callers see it. */
    suspend fun fetchEpgForChannels(channels: List<ChannelEntity>, limit: Int) {
        channels.forEach { fetchEpgForChannel(it, limit).getOrThrow() }
    }

    suspend fun getCurrentProgram(channelId: String): ProgramEntity? =
        programDao.getCurrentProgram(channelId, System.currentTimeMillis() / 1000)

    suspend fun getCurrentProgramsForChannels(channelIds: List<String>, now: Long): Map<String, ProgramEntity> =
        programDao.getCurrentProgramsForChannels(channelIds, now).associateBy { it.channel_id }

    suspend fun getNextProgramsForChannels(channelIds: List<String>, now: Long): Map<String, ProgramEntity> =
        programDao.getNextProgramsForChannels(channelIds, now).associateBy { it.channel_id }

    suspend fun getProgramsForChannelsByTimeRange(channelIds: List<String>, start: Long, end: Long): Map<String, List<ProgramEntity>> =
        programDao.getProgramsForChannelsByTimeRange(channelIds, start, end).groupBy { it.channel_id }

    /** Stored programmes that the proxy offers for catch-up, latest first. */
    suspend fun getAllCatchUpPrograms(limit: Int): List<ProgramEntity> = programDao.getCatchUpPrograms(limit)

    /** Catch-up programmes with their channel and the URL that replays them. */
    suspend fun getReplayPrograms(): List<ReplayItem> = withContext(Dispatchers.IO) {
        val programs = getAllCatchUpPrograms(REPLAY_LIMIT)
        val channels = channelDao.getByChannelIds(programs.map { it.channel_id }.distinct()).associateBy { it.channel_id }
        programs.mapNotNull { program ->
            val channel = channels[program.channel_id] ?: return@mapNotNull null
            ReplayItem(program = program, channel = channel, catchUpUrl = program.catchup_url ?: return@mapNotNull null)
        }
    }

    /** The device context of the saved activation, which every proxy call carries. */
    private fun stbRequest(): StbRequest {
        val info = activationPrefs.getInfo()
        return StbRequest(info.code.orEmpty(), info.stbId.orEmpty(), Build.MODEL ?: "AndroidTV")
    }

    private companion object {
        const val LIVE_TYPE = 1
        const val RECENT_CHANNELS = 10
        const val REPLAY_LIMIT = 500
    }
}
