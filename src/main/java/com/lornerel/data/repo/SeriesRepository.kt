package com.lornerel.data.repo

import com.lornerel.data.db.AppDatabase
import com.lornerel.data.model.CategoryEntity
import com.lornerel.data.model.EpisodeEntity
import com.lornerel.data.model.RecentlyViewedSeriesEntity
import com.lornerel.data.model.SeriesEntity
import com.lornerel.data.remote.ProxyApi
import com.lornerel.data.remote.dto.StbRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Series from the synced database. Their seasons and episodes are fetched from the proxy the first
 * time a series is opened; the search asks the proxy over its whole catalogue.
 */
class SeriesRepository(
    private val database: AppDatabase,
    private val api: ProxyApi
) {
    private val categoryDao = database.categoryDao()
    private val seriesDao = database.seriesDao()
    private val episodeDao = database.episodeDao()
    private val recentlyViewedSeriesDao = database.recentlyViewedSeriesDao()

    /** Series categories are type 3. */
    fun seriesCategories(): Flow<List<CategoryEntity>> = categoryDao.observeByType(SERIES_TYPE)

    fun allSeries(): Flow<List<SeriesEntity>> = seriesDao.observeAll()

    /** A null category has no series. */
    fun seriesForCategory(categoryId: Int?): Flow<List<SeriesEntity>> =
        if (categoryId == null) flowOf(emptyList()) else seriesDao.observeByCategory(categoryId)

    fun observeSeries(seriesId: Int): Flow<SeriesEntity?> = seriesDao.observeByLocalId(seriesId)

    /** Series counts keyed by server category id; ids that are no series category get none. */
    fun getSeriesCountsForCategories(categoryServerIds: List<String>): Flow<Map<String, Int>> = flow {
        val categories = categoryDao.getCategoriesByType(SERIES_TYPE).filter { it.category_id in categoryServerIds }
        if (categories.isEmpty()) {
            emit(emptyMap())
        } else {
            emitAll(combine(categories.map { c -> seriesDao.observeCountByCategory(c.id).map { c.category_id to it } }) { it.toMap() })
        }
    }

    /** The profile's last series, newest first (the DAO reads at most 5). */
    fun getRecentlyViewedForProfile(profileKey: String): Flow<List<SeriesEntity>> =
        recentlyViewedSeriesDao.getRecentlyViewedForProfile(profileKey).map { rows ->
            val byServerId = seriesDao.getByServerIds(rows.map { it.seriesServerId }).associateBy { it.series_id }
            rows.mapNotNull { byServerId[it.seriesServerId] }
        }

    suspend fun addToRecentlyViewed(profileKey: String, series: SeriesEntity): Unit = withContext(Dispatchers.IO) {
        recentlyViewedSeriesDao.insertRecentlyViewed(RecentlyViewedSeriesEntity(profileName = profileKey, seriesServerId = series.series_id))
        recentlyViewedSeriesDao.deleteOldestEntries(profileKey, RECENT_SERIES)
    }

    /** The proxy's matches for [query], as the local rows of those series, in the proxy's order. */
    suspend fun searchSeriesRemote(query: String, code: String, identifier: String, model: String): List<SeriesEntity> {
        val found = api.searchSeries(StbRequest(code, identifier, model), query)
        val local = seriesDao.getByServerIds(found.map { it.seriesId }).associateBy { it.series_id }
        return found.mapNotNull { local[it.seriesId] }
    }

    /** Fetches and stores the series' episodes when none are stored yet. */
    suspend fun ensureEpisodesForSeries(
        code: String,
        identifier: String,
        model: String,
        seriesLocalId: Int,
        seriesServerId: String
    ): Result<Unit> = runCatching {
        if (episodeDao.countBySeries(seriesLocalId) > 0) return@runCatching
        val episodes = api.seriesEpisodes(StbRequest(code, identifier, model), seriesServerId).map {
            EpisodeEntity(
                series_id = seriesLocalId,
                series_server_id = seriesServerId,
                season_number = it.seasonNumber,
                episode_number = it.episodeNumber,
                episode_name = it.name,
                episode_icon = it.icon,
                episode_image = it.image,
                episode_url = it.url,
                duration = it.duration
            )
        }
        episodeDao.upsertAll(episodes)
    }

    suspend fun seasonsForSeries(seriesLocalId: Int): List<String> = episodeDao.observeSeasonsForSeries(seriesLocalId).first()

    suspend fun episodesForSeries(seriesLocalId: Int): List<EpisodeEntity> = episodeDao.observeBySeries(seriesLocalId).first()

    /** Saves the playback position (seconds) and the duration (seconds, as text). */
    suspend fun updateEpisodeProgress(episodeId: Int, positionMs: Long, durationMs: Long): Unit = withContext(Dispatchers.IO) {
        episodeDao.updateProgress(episodeId, (positionMs / 1000).toInt(), (durationMs / 1000).toString())
    }

    private companion object {
        const val SERIES_TYPE = 3
        const val RECENT_SERIES = 5
    }
}
