/*
 * Lays out the movies screen in a Box: a column with the title bar and its actions, then a row
 * with a category rail beside a paged movie grid, followed by the movie detail screen, which is
 * declared later and so drawn above them. The caller owns the state holders for the expanded,
 * focused, pending-focus and playing movie. This code writes them through delegated vars from the
 * grid and detail callbacks. Category and page changes go to the view model, and dismissing the
 * detail screen hands focus back through restoreGridFocus.
 */
package com.lornerel.tv.ui.movies

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.lornerel.data.model.MovieEntity
import com.lornerel.tv.ui.components.ScreenTitleBar
import com.lornerel.tv.ui.theme.LocalUiSizing

import kotlinx.coroutines.flow.flowOf

@Composable
internal fun BoxScope.MoviesScreenBackdropContent(
    restoreGridFocus: () -> Unit,
    expandedMovieState: State<MovieEntity?>,
    vm: MoviesViewModel,
    gridColumns: Int,
    columnsDialogOpen: MutableState<Boolean>,
    searchDialogOpen: MutableState<Boolean>,
    sortDialogOpen: MutableState<Boolean>,
    hideCategoriesDialogOpen: MutableState<Boolean>,
    reorderCategoriesDialogOpen: MutableState<Boolean>,
    paginatedMovies: List<MovieEntity>,
    isAllwinnerDevice: Boolean,
    uiState: MoviesUiState,
    categoryCounts: Map<Int, Int>,
    expandedMovieIdState: MutableState<Int?>,
    focusedMovieState: MutableState<MovieEntity?>,
    pendingGridFocusIdState: MutableState<Int?>,
    currentPage: Int,
    totalPages: Int,
    hasMorePages: Boolean,
    hasPreviousPages: Boolean,
    playingMovieState: MutableState<MovieEntity?>,
) {
    // The scale factor multiplies every padding below, while isCompact picks between fixed widths
    // for the rail and the spacer.
    val uiSizing = LocalUiSizing.current
    val expandedMovie by expandedMovieState
    // Assigning these delegated vars sets the caller's MutableState holders, so the callbacks
    // below change state the caller can observe.
    var expandedMovieId by expandedMovieIdState
    var focusedMovie by focusedMovieState
    var pendingGridFocusId by pendingGridFocusIdState
    var playingMovie by playingMovieState

    Column(modifier = Modifier.fillMaxSize()) {
        // The back handler is a no-op lambda remembered once, so the same instance is passed on
        // every recomposition.
        ScreenTitleBar(
            title = "Movies",
            onBack = remember { { } },
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = 16.dp * uiSizing.scale,
                    top = 16.dp * uiSizing.scale,
                    end = 16.dp * uiSizing.scale,
                    bottom = 8.dp * uiSizing.scale,
                ),
        ) {
            // The actions call returns a function that is applied to the title bar's content
            // scope; rememberUpdatedState gives it a State whose value is the latest gridColumns.
            MoviesScreenTitleBarActions(
                gridColumns = rememberUpdatedState(gridColumns),
                columnsDialogOpen = columnsDialogOpen,
                searchDialogOpen = searchDialogOpen,
                sortDialogOpen = sortDialogOpen,
                hideCategoriesDialogOpen = hideCategoriesDialogOpen,
                reorderCategoriesDialogOpen = reorderCategoriesDialogOpen,
            )(this)
        }
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp * uiSizing.scale),
        ) {
            CategoryRail(
                categories = uiState.categories,
                selectedCategoryId = uiState.selectedCategoryId,
                categoryCounts = categoryCounts,
                onCategorySelected = remember(vm) { { vm.selectCategory(it) } },
                modifier = Modifier
                    .width(if (uiSizing.isCompact) 280.dp else 320.dp)
                    .fillMaxHeight(),
            )
            Spacer(modifier = Modifier.width(if (uiSizing.isCompact) 16.dp else 20.dp))
            // weight(1f) gives the grid whatever width remains after the rail and the spacer, for
            // example 280dp plus 16dp when compact.
            MovieGrid(
                movies = paginatedMovies,
                onMovieClick = remember { { movie -> expandedMovieId = movie.id } },
                onMovieFocused = remember { { movie -> focusedMovie = movie } },
                pendingFocusMovieId = pendingGridFocusId,
                onFocusApplied = remember { { pendingGridFocusId = null } },
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                shouldReduceMotion = isAllwinnerDevice,
                columns = gridColumns,
                currentPage = currentPage,
                totalPages = totalPages,
                hasMorePages = hasMorePages,
                hasPreviousPages = hasPreviousPages,
                onNextPage = remember(vm) { { vm.loadNextPage() } },
                onPreviousPage = remember(vm) { { vm.loadPreviousPage() } },
                selectedCategoryId = uiState.selectedCategoryId,
            )
        }
    }

    // Without an expanded movie the detail screen gets a flow that is never a favorite
    val isFavoriteFlow = expandedMovie?.let { vm.isMovieFavorite(it.movie_id) } ?: flowOf(false)
    // Until the flow emits, the favorite flag reads false.
    val isFavorite by isFavoriteFlow.collectAsState(initial = false)
    MovieDetailScreen(
        movie = expandedMovie,
        onDismiss = remember(restoreGridFocus) {
            {
                // The id is cleared before grid focus is restored, so the detail screen is closing
                // when focus returns to the grid.
                expandedMovieId = null
                restoreGridFocus()
            }
        },
        onPlay = remember(expandedMovieState, vm) {
            {
                // The lambda is keyed on the State object rather than its value, so expandedMovie
                // is read when the callback runs; if it is null, nothing plays and no view is
                // tracked.
                val movie = expandedMovie
                if (movie != null) {
                    // A non-null playingMovie makes isPlayerShowing true for the detail screen.
                    playingMovie = movie
                    vm.trackMovieViewed(movie)
                }
            }
        },
        onResume = remember(expandedMovieState, vm) {
            {
                // Resume takes the same path as play: it sets the playing movie and records the
                // view.
                val movie = expandedMovie
                if (movie != null) {
                    playingMovie = movie
                    vm.trackMovieViewed(movie)
                }
            }
        },
        onAddToList = remember { { } },
        onToggleFavorite = remember(expandedMovieState, vm) { { expandedMovie?.let { vm.toggleFavorite(it) } } },
        isFavorite = isFavorite,
        isPlayerShowing = playingMovie != null,
        modifier = Modifier.fillMaxSize(),
    )
}
