package com.lornerel.tv.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornerel.data.db.CategoryDao
import com.lornerel.data.db.ChannelDao
import com.lornerel.data.db.MovieDao
import com.lornerel.data.db.SeriesDao
import com.lornerel.data.model.ChannelEntity
import com.lornerel.data.model.MovieEntity
import com.lornerel.data.model.SeriesEntity
import com.lornerel.tv.profile.ContentFilterType
import com.lornerel.tv.profile.ProfileStore
import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The global search: the [query] being typed and the results of the last search run.
 * [searched] tells "nothing found" apart from "nothing searched yet".
 */
data class SearchState(
    val query: String = "",
    val isSearching: Boolean = false,
    val searched: Boolean = false,
    val channels: List<ChannelEntity> = emptyList(),
    val movies: List<MovieEntity> = emptyList(),
    val series: List<SeriesEntity> = emptyList(),
)

/**
 * Searches channels, movies and series by part of their name in the local catalogue. The Kids
 * profile only finds items of its allowed categories.
 */
class SearchViewModel(
    private val channelDao: ChannelDao,
    private val movieDao: MovieDao,
    private val seriesDao: SeriesDao,
    private val categoryDao: CategoryDao,
    private val profileStore: ProfileStore,
) : ViewModel() {
    private val _state = MutableStateFlow(SearchState())
    val state: StateFlow<SearchState> = _state.asStateFlow()

    private var searchJob: Job? = null

    fun updateQuery(query: String) {
        _state.update { it.copy(query = query) }
    }

    /** Runs the search for the current query; a blank query clears the results instead. */
    fun executeSearch() {
        val query = _state.value.query.trim()
        // A newer search replaces one still running, so older results never land last.
        searchJob?.cancel()
        if (query.isEmpty()) {
            _state.update { SearchState(query = it.query) }
            return
        }
        searchJob = viewModelScope.launch {
            _state.update { it.copy(isSearching = true) }
            val pattern = "%$query%"
            val isKids = profileStore.selectedProfile.value == ViewerProfile.Kids
            val channels = if (isKids) {
                channelDao.searchByNameInCategories(pattern, allowedCategoryIds(ContentFilterType.LiveTv, LIVE_TYPE))
            } else channelDao.searchByName(pattern)
            val movies = if (isKids) {
                movieDao.searchByTitleInCategories(pattern, allowedCategoryIds(ContentFilterType.Movies, MOVIE_TYPE))
            } else movieDao.searchByTitle(pattern)
            val series = if (isKids) {
                seriesDao.searchByNameInCategories(pattern, allowedCategoryIds(ContentFilterType.Series, SERIES_TYPE))
            } else seriesDao.searchByName(pattern)
            _state.update {
                it.copy(isSearching = false, searched = true, channels = channels, movies = movies, series = series)
            }
        }
    }

    /** Local ids of the Kids profile's allowed categories (kept as server ids) of one type. */
    private suspend fun allowedCategoryIds(filter: ContentFilterType, type: Int): List<Int> =
        categoryDao.observeLocalIdsByServerIds(profileStore.kidsCategories(filter).value.toList(), type).first()

    private companion object {
        // Category types as the sync stores them.
        const val LIVE_TYPE = 1
        const val MOVIE_TYPE = 2
        const val SERIES_TYPE = 3
    }
}
