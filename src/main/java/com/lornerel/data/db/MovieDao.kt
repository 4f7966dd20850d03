/*
 * Provides Room access to movies, which hang off a local category id and carry a server movie id.
 * Lists and counts are Flows sorted by title, and searches use LIKE on title, optionally within
 * given categories. Two UPDATEs change a row in place: patchDetails fills detail columns, and
 * updateProgress stores the playback position that observeMoviesWithProgress filters on.
 */
package com.lornerel.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lornerel.data.model.MovieEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MovieDao {
    @Query("SELECT * FROM movies WHERE categoryId = :categoryId ORDER BY title ASC")
    fun observeByCategory(categoryId: Int): Flow<List<MovieEntity>>

    @Query("SELECT * FROM movies ORDER BY title ASC")
    fun observeAll(): Flow<List<MovieEntity>>

    /**
     * searchPattern goes to LIKE as given, so callers add the % wildcards. An empty categoryIds
     * list returns nothing.
     */
    @Query("SELECT * FROM movies WHERE categoryId IN (:categoryIds) AND title LIKE :searchPattern ORDER BY title ASC")
    suspend fun searchByTitleInCategories(searchPattern: String, categoryIds: List<Int>): List<MovieEntity>

    @Query("SELECT * FROM movies WHERE title LIKE :searchPattern ORDER BY title ASC")
    suspend fun searchByTitle(searchPattern: String): List<MovieEntity>

    /**
     * An empty list of categories counts 0.
     */
    @Query("SELECT COUNT(*) FROM movies WHERE categoryId IN (:categoryIds)")
    fun observeCountByCategories(categoryIds: List<Int>): Flow<Int>

    @Query("SELECT COUNT(*) FROM movies WHERE categoryId = :categoryId")
    fun observeCountByCategory(categoryId: Int): Flow<Int>

    @Query("SELECT COUNT(*) FROM movies")
    fun observeCount(): Flow<Int>

    /**
     * Emits null while no row has this local id.
     */
    @Query("SELECT * FROM movies WHERE id = :localId")
    fun observeByLocalId(localId: Int): Flow<MovieEntity?>

    @Query("SELECT * FROM movies WHERE id = :localId")
    suspend fun getByLocalId(localId: Int): MovieEntity?

    /**
     * Movies with a saved position, for continue watching; a null or zero position is left out.
     */
    @Query("SELECT * FROM movies WHERE continueWatch > 0 ORDER BY title ASC")
    fun observeMoviesWithProgress(): Flow<List<MovieEntity>>

    /**
     * LIMIT 1 returns one row even if several share the server id.
     */
    @Query("SELECT * FROM movies WHERE serverMovieId = :serverId LIMIT 1")
    suspend fun getByServerId(serverId: String): MovieEntity?

    @Query("SELECT * FROM movies WHERE serverMovieId IN (:serverIds)")
    suspend fun getByServerIds(serverIds: List<String>): List<MovieEntity>

    /**
     * Overwrites only the detail columns of the row with this local id; the cast parameter fills
     * the casts column. A null rate or rating writes NULL.
     */
    @Query("UPDATE movies SET movie_image = :movie_image, plot = :plot, casts = :cast, duration = :duration, bitrate = :bitrate, rate = :rate, rating = :rating, genre = :genre WHERE id = :id")
    suspend fun patchDetails(id: Int, movie_image: String, plot: String, cast: String, duration: String, bitrate: String, rate: Double?, rating: Double?, genre: String)

    /**
     * A position of 0 removes the movie from observeMoviesWithProgress, which requires
     * continueWatch > 0.
     */
    @Query("UPDATE movies SET continueWatch = :continueWatch, duration = :duration WHERE id = :movieId")
    suspend fun updateProgress(movieId: Int, continueWatch: Int, duration: String)

    /**
     * A row whose key already exists is replaced in full, which resets fields such as
     * continueWatch to the values in the new item.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(items: List<MovieEntity>)

    /**
     * Deletes only movies in the given local categories; an empty list deletes nothing.
     */
    @Query("DELETE FROM movies WHERE categoryId IN (:categoryIds)")
    suspend fun clearByCategories(categoryIds: List<Int>)
}
