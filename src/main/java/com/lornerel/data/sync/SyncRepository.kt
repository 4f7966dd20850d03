package com.lornerel.data.sync

import com.lornerel.data.db.AppDatabase
import com.lornerel.data.model.CategoryEntity
import com.lornerel.data.model.ChannelEntity
import com.lornerel.data.model.MovieEntity
import com.lornerel.data.model.SeriesEntity
import com.lornerel.data.remote.ProxyApi
import com.lornerel.data.remote.dto.StbRequest

/**
 * Copies the proxy's catalogue into the database. Rows are matched by server id and keep their
 * local id, so a repeated sync updates them in place: nothing is duplicated, and what points at a
 * row (a channel's category, a series' episodes) stays valid. Fields the catalogue doesn't carry,
 * such as movie details and playback progress, are kept.
 */
class SyncRepository(
    private val db: AppDatabase,
    private val api: ProxyApi,
) {
    /** Stores the categories of one type (1 live, 2 movies, 3 series) and returns their rows. */
    suspend fun syncCategories(stb: StbRequest, type: Int): List<CategoryEntity> {
        val dao = db.categoryDao()
        val existing = dao.getCategoriesByType(type).associateBy { it.category_id }
        dao.upsertAll(api.categories(stb, type).map {
            CategoryEntity(
                id = existing[it.categoryId]?.id ?: 0,
                category_type = type,
                category_id = it.categoryId,
                category_name = it.name,
                category_order = it.order,
            )
        })
        return dao.getCategoriesByType(type)
    }

    suspend fun syncChannels(stb: StbRequest, categories: List<CategoryEntity>) {
        val dao = db.channelDao()
        for (category in categories) {
            val items = api.channels(stb, category.category_id)
            val existing = items.map { it.channelId }.chunked(MAX_IDS).flatMap { dao.getByChannelIds(it) }
                .associateBy { it.channel_id }
            dao.upsertAll(items.map {
                val row = existing[it.channelId] ?: ChannelEntity(
                    category_id = category.id, category_server_id = category.category_id, channel_id = it.channelId,
                    channel_order = it.order, channel_name = it.name, channel_icon = it.icon, channel_url = it.url,
                )
                row.copy(
                    category_id = category.id, category_server_id = category.category_id, channel_order = it.order,
                    channel_name = it.name, channel_icon = it.icon, channel_url = it.url,
                )
            })
        }
    }

    suspend fun syncMovies(stb: StbRequest, categories: List<CategoryEntity>) {
        val dao = db.movieDao()
        for (category in categories) {
            val items = api.movies(stb, category.category_id)
            val existing = items.map { it.movieId }.chunked(MAX_IDS).flatMap { dao.getByServerIds(it) }
                .associateBy { it.movie_id }
            dao.upsertAll(items.map {
                (existing[it.movieId] ?: MovieEntity(category_id = category.id, movie_id = it.movieId, movie_name = it.name, movie_icon = it.icon))
                    .copy(category_id = category.id, movie_name = it.name, movie_icon = it.icon, movie_url = it.url, movie_order = it.order,
                        rate = it.rate, rating = it.rating)
            })
        }
    }

    suspend fun syncSeries(stb: StbRequest, categories: List<CategoryEntity>) {
        val dao = db.seriesDao()
        for (category in categories) {
            val items = api.series(stb, category.category_id)
            val existing = items.map { it.seriesId }.chunked(MAX_IDS).flatMap { dao.getByServerIds(it) }
                .associateBy { it.series_id }
            dao.upsertAll(items.map {
                (existing[it.seriesId] ?: SeriesEntity(category_id = category.id, series_id = it.seriesId, series_name = it.name, series_icon = it.icon))
                    .copy(
                        category_id = category.id, series_name = it.name, series_icon = it.icon, series_image = it.image,
                        series_order = it.order, plot = it.plot, genre = it.genre, rating = it.rating,
                    )
            })
        }
    }

    private companion object {
        // Stays under SQLite's limit of bound variables in one IN list.
        const val MAX_IDS = 500
    }
}
