/*
 * Keeps favorites of channels, movies and series per profile, on top of one favorites DAO and
 * three catalog DAOs. Each favorite is keyed by a type string ("live", "movie" or "series") and a
 * server id, and profile-scoped methods add a profile name. Suspend writes and one-shot checks
 * switch to Dispatchers.IO before calling favoriteDao. Flow methods either return the DAO flow as
 * is, or use combine to join a favorites flow with a catalog flow and turn stored ids into full
 * entities.
 */
package com.lornerel.data.repo

import com.lornerel.data.db.ChannelDao
import com.lornerel.data.db.FavoriteDao
import com.lornerel.data.db.MovieDao
import com.lornerel.data.db.SeriesDao
import com.lornerel.data.model.ChannelEntity
import com.lornerel.data.model.FavoriteEntity
import com.lornerel.data.model.MovieEntity
import com.lornerel.data.model.SeriesEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

class FavoritesRepository(
    private val favoriteDao: FavoriteDao,
    private val channelDao: ChannelDao,
    private val movieDao: MovieDao,
    private val seriesDao: SeriesDao
) {
    // --- Add/Remove Logic ---

    // Returns true when the item was added, false when it was removed.
    suspend fun toggleFavoriteForProfile(profileName: String, type: String, serverId: String, name: String, icon: String?): Boolean = withContext(Dispatchers.IO) {
        // This lookup picks the branch. The first call for ("Me", "movie", "42") inserts a row and
        // returns true, and a second call deletes it and returns false.
        val exists = favoriteDao.isFavoriteForProfile(profileName, type, serverId)
        if (!exists) {
            favoriteDao.addFavorite(FavoriteEntity(
                profileName = profileName,
                itemType = type,
                itemServerId = serverId,
                itemName = name,
                itemIcon = icon
            ))
            // Each branch's last expression becomes the result of withContext, and so of the
            // method.
            true
        } else {
            favoriteDao.removeFavoriteForProfile(profileName, type, serverId)
            false
        }
    }

    // Variants without a profile use the default "Me" profile.
    suspend fun toggleFavorite(type: String, serverId: String, name: String, icon: String): Boolean = 
        toggleFavoriteForProfile("Me", type, serverId, name, icon)

    /**
     * Inserts without the existence check that toggle makes, so a repeated call goes straight to
     * addFavorite.
     */
    suspend fun addFavoriteForProfile(profileName: String, type: String, serverId: String, name: String, icon: String): Unit = withContext(Dispatchers.IO) {
        favoriteDao.addFavorite(FavoriteEntity(
            profileName = profileName,
            itemType = type,
            itemServerId = serverId,
            itemName = name,
            itemIcon = icon
        ))
    }

    suspend fun addFavorite(type: String, serverId: String, name: String, icon: String): Unit =
        addFavoriteForProfile("Me", type, serverId, name, icon)

    suspend fun removeFavoriteForProfile(profileName: String, type: String, serverId: String): Unit = withContext(Dispatchers.IO) {
        favoriteDao.removeFavoriteForProfile(profileName, type, serverId)
    }

    /**
     * Unlike toggle and add, this does not default to "Me". It calls a DAO method that takes no
     * profile name.
     */
    suspend fun removeFavorite(type: String, serverId: String): Unit = withContext(Dispatchers.IO) {
        favoriteDao.removeFavorite(type, serverId)
    }

    suspend fun isFavoriteForProfile(profileName: String, type: String, serverId: String): Boolean = withContext(Dispatchers.IO) {
        favoriteDao.isFavoriteForProfile(profileName, type, serverId)
    }

    /**
     * Like removeFavorite, this uses the DAO's profile-less query rather than the "Me" profile.
     */
    suspend fun isFavorite(type: String, serverId: String): Boolean = withContext(Dispatchers.IO) {
        favoriteDao.isFavorite(type, serverId)
    }

    /**
     * Returns the DAO flow without withContext, so the thread the query runs on is left to the DAO
     * and the collector.
     */
    fun isFavoriteForProfileFlow(profileName: String, type: String, serverId: String): Flow<Boolean> {
        return favoriteDao.isFavoriteForProfileFlow(profileName, type, serverId)
    }

    fun isFavoriteFlow(type: String, serverId: String): Flow<Boolean> {
        return favoriteDao.isFavoriteFlow(type, serverId)
    }

    // --- Entity Retrieval Logic ---

    fun getFavoriteLiveChannelsForProfile(profileName: String): Flow<List<ChannelEntity>> {
        // combine emits only after both flows have emitted once, then recomputes whenever either
        // changes. Output keeps the order of observeAll, not the order of the favorites. For
        // example, favorite ids {"7","9"} and channels 7, 8 and 9 give channels 7 and 9. A
        // favorite id with no catalog row yields nothing.
        return combine(
            favoriteDao.getFavoritesByTypeAndProfile(profileName, "live"),
            channelDao.observeAll()
        ) { favorites, allChannels ->
            val favIds = favorites.map { it.itemServerId }.toSet()
            // The ids go into a set first, so each membership check is a hash lookup rather than a
            // scan of the favorites list.
            allChannels.filter { favIds.contains(it.channel_id) }
        }
    }

    /**
     * Same join, but fed by getFavoritesByType with no profile name. Duplicate ids collapse in the
     * set, so the favorites add no repeats beyond those in the catalog.
     */
    fun getFavoriteLiveChannels(): Flow<List<ChannelEntity>> {
        return combine(
            favoriteDao.getFavoritesByType("live"),
            channelDao.observeAll()
        ) { favorites, allChannels ->
            val favIds = favorites.map { it.itemServerId }.toSet()
            allChannels.filter { favIds.contains(it.channel_id) }
        }
    }

    fun getFavoriteMoviesForProfile(profileName: String): Flow<List<MovieEntity>> {
        return combine(
            favoriteDao.getFavoritesByTypeAndProfile(profileName, "movie"),
            movieDao.observeAll()
        ) { favorites, allMovies ->
            val favIds = favorites.map { it.itemServerId }.toSet()
            // Movies match on movie_id against itemServerId. Other types use their own id field.
            allMovies.filter { favIds.contains(it.movie_id) }
        }
    }

    fun getFavoriteMovies(): Flow<List<MovieEntity>> {
        return combine(
            favoriteDao.getFavoritesByType("movie"),
            movieDao.observeAll()
        ) { favorites, allMovies ->
            val favIds = favorites.map { it.itemServerId }.toSet()
            allMovies.filter { favIds.contains(it.movie_id) }
        }
    }

    /**
     * Series follow the same combine-and-filter pattern, keyed on series_id.
     */
    fun getFavoriteSeriesForProfile(profileName: String): Flow<List<SeriesEntity>> {
        return combine(
            favoriteDao.getFavoritesByTypeAndProfile(profileName, "series"),
            seriesDao.observeAll()
        ) { favorites, allSeries ->
            val favIds = favorites.map { it.itemServerId }.toSet()
            allSeries.filter { favIds.contains(it.series_id) }
        }
    }

    fun getFavoriteSeries(): Flow<List<SeriesEntity>> {
        return combine(
            favoriteDao.getFavoritesByType("series"),
            seriesDao.observeAll()
        ) { favorites, allSeries ->
            val favIds = favorites.map { it.itemServerId }.toSet()
            allSeries.filter { favIds.contains(it.series_id) }
        }
    }

    // --- Raw FavoriteEntity Retrieval ---

    fun getFavoriteEntitiesByType(type: String): Flow<List<FavoriteEntity>> {
        return favoriteDao.getFavoritesByType(type)
    }

    fun getAllFavoriteEntities(): Flow<List<FavoriteEntity>> {
        return favoriteDao.getAllFavorites()
    }


    /**
     * The count comes from the DAO flow, not from the size of a joined entity list, so it can
     * include favorites that have no catalog row.
     */
    fun getFavoritesCountByType(type: String): Flow<Int> {
        return favoriteDao.getFavoritesCountByType(type)
    }

    fun getFavoriteServerIds(type: String): Flow<List<String>> {
        return favoriteDao.getFavoriteServerIds(type)
    }

    /**
     * Returns only the ids, without joining them to catalog entities.
     */
    fun getFavoriteServerIdsForProfile(profileName: String, type: String): Flow<List<String>> {
        return favoriteDao.getFavoriteServerIdsForProfile(profileName, type)
    }

    /**
     * Bulk deletes run on Dispatchers.IO, like the other writes.
     */
    suspend fun clearFavoritesByType(type: String): Unit = withContext(Dispatchers.IO) {
        favoriteDao.clearFavoritesByType(type)
    }

    suspend fun clearAllFavorites(): Unit = withContext(Dispatchers.IO) {
        favoriteDao.clearAllFavorites()
    }
}
