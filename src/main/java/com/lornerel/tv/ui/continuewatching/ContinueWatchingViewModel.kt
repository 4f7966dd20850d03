/*
 * Builds the continue-watching screen state from movies and episodes that have a saved playback
 * position. On creation it collects two combined DAO flows. Each emission rebuilds cached movie
 * and episode item lists, looking up each episode's series name, then updates the counts and
 * reapplies the current filter. Filter changes reuse the cached lists without querying again. All
 * output goes through one StateFlow whose value is replaced by copies.
 */
package com.lornerel.tv.ui.continuewatching

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornerel.data.db.EpisodeDao
import com.lornerel.data.db.MovieDao
import com.lornerel.data.db.SeriesDao
import com.lornerel.data.model.EpisodeEntity
import com.lornerel.data.model.MovieEntity
import com.lornerel.tv.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class ContinueWatchingViewModel(
    private val context: Context,
    private val movieDao: MovieDao,
    private val episodeDao: EpisodeDao,
    private val seriesDao: SeriesDao
) : ViewModel() {

    private val _state = MutableStateFlow(ContinueWatchingState())
    val state: StateFlow<ContinueWatchingState> = _state.asStateFlow()

    /**
     * These lists hold the last converted database results so that setFilter can refilter in
     * memory. Both start empty, so a filter chosen before the first emission yields no items.
     */
    private var allMovies: List<ContinueWatchingItem.Movie> = emptyList()
    private var allEpisodes: List<ContinueWatchingItem.Episode> = emptyList()

    init {
        loadContinueWatching()
    }

    private fun loadContinueWatching() {
        viewModelScope.launch {
            // isLoading stays true until the combined flow emits for the first time.
            _state.value = _state.value.copy(isLoading = true)

            // Combine movies and episodes with progress
            combine(
                movieDao.observeMoviesWithProgress(),
                episodeDao.observeEpisodesWithProgress()
            ) { movies, episodes ->
                Pair(movies, episodes)
            }.collect { (movies, episodes) ->
                // Convert movies
                allMovies = movies.mapNotNull { it.toContinueWatchingItem() }

                // Convert episodes
                val episodeItems = mutableListOf<ContinueWatchingItem.Episode>()
                for (episode in episodes) {
                    // The series is looked up once per episode on every emission. A missing series
                    // falls back to a localized placeholder name instead of dropping the episode.
                    val series = seriesDao.getByLocalId(episode.series_id)
                    val seriesName = series?.series_name ?: context.getString(R.string.unknown_series)
                    episode.toContinueWatchingItem(seriesName)?.let {
                        episodeItems.add(it)
                    }
                }
                allEpisodes = episodeItems

                // Update counts
                _state.value = _state.value.copy(
                    isLoading = false,
                    moviesCount = allMovies.size,
                    seriesCount = allEpisodes.size
                )

                // Apply current filter
                applyFilter()
            }
        }
    }

    fun setFilter(filter: WatchingFilter) {
        // Returning early on an unchanged filter skips rebuilding and resorting the item list.
        if (_state.value.filter == filter) return

        _state.value = _state.value.copy(filter = filter)
        applyFilter()
    }

    private fun applyFilter() {
        val filteredItems = mutableListOf<ContinueWatchingItem>()

        when (_state.value.filter) {
            WatchingFilter.ALL -> {
                filteredItems.addAll(allMovies)
                filteredItems.addAll(allEpisodes)
            }
            WatchingFilter.MOVIES -> {
                filteredItems.addAll(allMovies)
            }
            WatchingFilter.SERIES -> {
                filteredItems.addAll(allEpisodes)
            }
        }

        // Sort by stream / episode id, highest first
        if (filteredItems.size > 1) {
            // Movie stream ids and episode ids are compared as raw values on one scale. Under ALL,
            // movies and episodes therefore interleave by id rather than being grouped by type.
            filteredItems.sortByDescending { item ->
                when (item) {
                    is ContinueWatchingItem.Movie -> item.streamId
                    is ContinueWatchingItem.Episode -> item.episodeId
                }
            }
        }

        _state.value = _state.value.copy(items = filteredItems)
    }

    fun setGridColumns(columns: Int) {
        // Out-of-range values are clamped, so 10 becomes 8 and 1 becomes 2.
        _state.value = _state.value.copy(gridColumns = columns.coerceIn(2, 8))
    }

    // Helper extension functions to convert entities
    private fun MovieEntity.toContinueWatchingItem(): ContinueWatchingItem.Movie? {
        // An item is dropped if it has no saved position, has an unparsable duration, or has a
        // duration of zero or less. The last check also keeps the division below from dividing by
        // zero.
        val position = continue_watch ?: return null
        val durationSeconds = parseDuration(duration) ?: return null
        if (durationSeconds <= 0) return null

        // The position is widened to Long before it is multiplied by 100. For example, 1800 over
        // 5400 seconds gives 180000 / 5400 = 33 percent, and a position past the end is capped at
        // 100.
        val progressPercent = ((position.toLong() * 100) / durationSeconds).toInt().coerceIn(0, 100)

        return ContinueWatchingItem.Movie(
            id = "movie_$id",
            title = movie_name,
            imageUrl = movie_icon ?: movie_image,
            progressPercent = progressPercent,
            continueWatch = position,
            duration = durationSeconds,
            streamId = id
        )
    }

    /**
     * This follows the movie conversion. The caller passes the series name because resolving it
     * needs a DAO lookup.
     */
    private fun EpisodeEntity.toContinueWatchingItem(seriesName: String): ContinueWatchingItem.Episode? {
        val position = continue_watch ?: return null
        val durationSeconds = parseDuration(duration) ?: return null
        if (durationSeconds <= 0) return null

        val progressPercent = ((position.toLong() * 100) / durationSeconds).toInt().coerceIn(0, 100)

        return ContinueWatchingItem.Episode(
            id = "episode_$id",
            title = episode_name,
            imageUrl = episode_icon ?: episode_image,
            progressPercent = progressPercent,
            continueWatch = position,
            duration = durationSeconds,
            seriesName = seriesName,
            seasonNumber = season_number,
            episodeNumber = episode_number,
            episodeId = id,
            seriesId = series_id
        )
    }

    private fun parseDuration(durationStr: String?): Int? {
        if (durationStr.isNullOrBlank()) return null

        // Try HH:MM:SS or MM:SS format, otherwise plain seconds
        val parts = durationStr.split(":")
        // "1:02:03" gives 3600 + 120 + 3 = 3723 seconds, "45:30" gives 2730, and "5400" has one
        // part and is parsed directly. A non-numeric part in a split form counts as zero, but a
        // non-numeric single value returns null.
        return when (parts.size) {
            3 -> {
                val hours = parts[0].toIntOrNull() ?: 0
                val minutes = parts[1].toIntOrNull() ?: 0
                val seconds = parts[2].toIntOrNull() ?: 0
                hours * 3600 + minutes * 60 + seconds
            }
            2 -> {
                val minutes = parts[0].toIntOrNull() ?: 0
                val seconds = parts[1].toIntOrNull() ?: 0
                minutes * 60 + seconds
            }
            else -> durationStr.toIntOrNull()
        }
    }
}
