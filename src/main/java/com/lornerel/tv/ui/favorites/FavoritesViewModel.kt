/*
 * Keeps one profile's favorite live channels, movies and series in memory and publishes a
 * filtered, title-sorted item list, with counts for each type, through a single StateFlow.
 * Construction starts collecting the three repository flows combined, so an emission from any of
 * them stores all three lists again, refreshes the counts and reapplies the current filter.
 * setFilter and setGridColumns only change state fields. A filter change rebuilds the items from
 * the cached lists without querying the repository again.
 */
package com.lornerel.tv.ui.favorites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornerel.data.model.ChannelEntity
import com.lornerel.data.model.MovieEntity
import com.lornerel.data.model.SeriesEntity
import com.lornerel.data.repo.FavoritesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * ViewModel for managing favorites state
 */
class FavoritesViewModel(
    private val favoritesRepository: FavoritesRepository,
    private val profileName: String
) : ViewModel() {

    private val _state = MutableStateFlow(FavoritesState())
    val state: StateFlow<FavoritesState> = _state.asStateFlow()

    /**
     * These are the latest lists from the combined flow, and applyFilter reads only these. A
     * filter change before the first emission therefore yields an empty item list.
     */
    private var allChannels: List<ChannelEntity> = emptyList()
    private var allMovies: List<MovieEntity> = emptyList()
    private var allSeries: List<SeriesEntity> = emptyList()

    init {
        loadFavorites()
    }

    /**
     * Load all favorites of the profile
     */
    private fun loadFavorites() {
        viewModelScope.launch {
            // isLoading stays true until each of the three flows has emitted at least once,
            // because combine waits for a value from every source.
            _state.value = _state.value.copy(isLoading = true)

            combine(
                favoritesRepository.getFavoriteLiveChannelsForProfile(profileName),
                favoritesRepository.getFavoriteMoviesForProfile(profileName),
                favoritesRepository.getFavoriteSeriesForProfile(profileName)
            ) { channels, movies, series ->
                Triple(channels, movies, series)
            }.collect { (channels, movies, series) ->
                allChannels = channels
                allMovies = movies
                allSeries = series

                _state.value = _state.value.copy(
                    isLoading = false,
                    liveCount = channels.size,
                    moviesCount = movies.size,
                    seriesCount = series.size
                )

                // This runs after the counts are written, so the items reflect the newly collected
                // lists under whatever filter is current.
                applyFilter()
            }
        }
    }

    /**
     * Set filter and update list
     */
    fun setFilter(filter: FavoriteFilter) {
        // Selecting the same filter again returns early and skips the rebuild and sort.
        if (_state.value.filter == filter) return

        _state.value = _state.value.copy(filter = filter)
        applyFilter()
    }

    /**
     * Apply current filter to items
     */
    private fun applyFilter() {
        // For example, ALL with a channel titled "beta" and a movie titled "Alpha" gives Alpha
        // then beta. Sorting on the lowercased title interleaves items of different types.
        val items = when (_state.value.filter) {
            FavoriteFilter.ALL -> {
                allChannels.map { it.toFavoriteItem() } +
                        allMovies.map { it.toFavoriteItem() } +
                        allSeries.map { it.toFavoriteItem() }
            }
            FavoriteFilter.LIVE_TV -> {
                allChannels.map { it.toFavoriteItem() }
            }
            FavoriteFilter.MOVIES -> {
                allMovies.map { it.toFavoriteItem() }
            }
            FavoriteFilter.SERIES -> {
                allSeries.map { it.toFavoriteItem() }
            }
        }.sortedBy { it.title.lowercase() }

        _state.value = _state.value.copy(items = items)
    }

    /**
     * Set grid columns, clamped to 2..8
     */
    fun setGridColumns(columns: Int) {
        // For example, 1 becomes 2, 12 becomes 8, and 5 stays 5.
        _state.value = _state.value.copy(gridColumns = columns.coerceIn(2, 8))
    }

    /**
     * The type prefix keeps item ids distinct when a channel, a movie and a series share the same
     * numeric id.
     */
    private fun ChannelEntity.toFavoriteItem() = FavoriteItem.Channel(
        id = "channel_${this.id}",
        title = this.channel_name,
        icon = this.channel_icon,
        channelId = this.id,
        streamId = this.channel_id
    )

    /**
     * A null rating stays null through the safe call; any other rating becomes its string form.
     */
    private fun MovieEntity.toFavoriteItem() = FavoriteItem.Movie(
        id = "movie_${this.id}",
        title = this.movie_name,
        icon = this.movie_icon,
        rating = this.rating?.toString(),
        movieId = this.id
    )

    private fun SeriesEntity.toFavoriteItem() = FavoriteItem.Series(
        id = "series_${this.id}",
        title = this.series_name,
        cover = this.series_icon,
        rating = this.rating,
        seriesId = this.id
    )
}
