package com.lornerel.data.repo

import com.lornerel.data.db.AppDatabase
import com.lornerel.data.model.CategoryEntity
import com.lornerel.data.model.MovieEntity
import com.lornerel.data.model.RecentlyViewedMovieEntity
import com.lornerel.data.remote.ProxyApi
import com.lornerel.data.remote.dto.StbRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

/**
 * Movies from the synced database; a movie's details are fetched from the proxy the first time it
 * is opened and patched into its row.
 */
class MoviesRepository(
    private val database: AppDatabase,
    private val api: ProxyApi
) {
    private val categoryDao = database.categoryDao()
    private val movieDao = database.movieDao()
    private val recentlyViewedMovieDao = database.recentlyViewedMovieDao()

    /** Movie categories are type 2. */
    fun movieCategories(): Flow<List<CategoryEntity>> = categoryDao.observeByType(MOVIES_TYPE)

    fun allMovies(): Flow<List<MovieEntity>> = movieDao.observeAll()

    fun moviesByCategory(categoryId: Int): Flow<List<MovieEntity>> = movieDao.observeByCategory(categoryId)

    fun observeMovie(movieId: Int): Flow<MovieEntity?> = movieDao.observeByLocalId(movieId)

    /**
     * Movie counts keyed by local category id for the given server category ids; ids that are no
     * movie category (the Favorites and Recently Viewed entries) get no count.
     */
    fun observeCategoryCounts(categoryServerIds: List<String>): Flow<Map<Int, Int>> = flow {
        val categories = categoryDao.getCategoriesByType(MOVIES_TYPE).filter { it.category_id in categoryServerIds }
        if (categories.isEmpty()) {
            emit(emptyMap())
        } else {
            emitAll(combine(categories.map { c -> movieDao.observeCountByCategory(c.id).map { c.id to it } }) { it.toMap() })
        }
    }

    suspend fun searchMovies(query: String): List<MovieEntity> = movieDao.searchByTitle("%$query%")

    /** The profile's last movies, newest first (the DAO reads at most 50). */
    fun recentlyViewedMovies(profileName: String): Flow<List<MovieEntity>> =
        recentlyViewedMovieDao.getRecentlyViewedForProfile(profileName).map { rows ->
            val byServerId = movieDao.getByServerIds(rows.map { it.movieServerId }).associateBy { it.movie_id }
            rows.mapNotNull { byServerId[it.movieServerId] }
        }

    suspend fun addToRecentlyViewed(profileName: String, movie: MovieEntity): Unit = withContext(Dispatchers.IO) {
        recentlyViewedMovieDao.insertRecentlyViewed(RecentlyViewedMovieEntity(profileName = profileName, movieServerId = movie.movie_id))
        recentlyViewedMovieDao.deleteOldestEntries(profileName, RECENT_MOVIES)
    }

    /**
     * Fetches the movie's details from the proxy unless its row already has them (a plot), and
     * patches the row. The value is true when the row was patched.
     */
    suspend fun ensureMovieDetailsIfNeeded(localMovieId: Int, stb: StbRequest): Result<Boolean> = runCatching {
        val movie = movieDao.getByLocalId(localMovieId) ?: return@runCatching false
        if (movie.plot != null) return@runCatching false
        val details = api.movieDetails(stb, movie.movie_id)
        movieDao.patchDetails(movie.id, details.image, details.plot, details.cast, details.duration, details.bitrate, details.rate, details.rating, details.genre)
        true
    }

    /** Saves the playback position (seconds) and the duration (seconds, as text). */
    suspend fun updateProgress(movieId: Int, positionMs: Long, durationMs: Long): Unit = withContext(Dispatchers.IO) {
        movieDao.updateProgress(movieId, (positionMs / 1000).toInt(), (durationMs / 1000).toString())
    }

    private companion object {
        const val MOVIES_TYPE = 2
        const val RECENT_MOVIES = 50
    }
}
