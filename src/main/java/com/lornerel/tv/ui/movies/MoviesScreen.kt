/*
 * Builds the movies screen from view model flows: it collects the list, paging, sort and search
 * state, sorts the list off the main thread, cuts the current page from the sorted list and passes
 * it, with the screen's local state, to the backdrop content and the player. The screen owns the
 * UI-only state as remembered mutable states (expanded movie id, focused movie, pending grid focus
 * id, playing movie and one open flag per dialog) and passes the holders down so children change
 * them directly. Paging is split: the view model keeps the page number and counts, while this
 * screen reports the item total and slices with viewModel.itemsPerPage. Each dialog is composed
 * only while its flag is true.
 */
package com.lornerel.tv.ui.movies

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.lornerel.data.model.MovieEntity
import com.lornerel.tv.ui.components.ReorderCategoriesDialog
import com.lornerel.tv.ui.theme.LocalUiSizing
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.withContext

/**
 * Movies: category rail, paged grid, the detail of the opened movie and its player, and the title
 * bar's dialogs. An initial movie (chosen in Search) opens its detail straight away. The four
 * callbacks are the route's; this screen offers no entry that calls them.
 */
@Composable
fun MoviesScreen(
    viewModel: MoviesViewModel,
    onSeriesSelected: () -> Unit,
    onAddCategoryRequested: () -> Unit,
    onAccountRequested: () -> Unit,
    onSettingsRequested: () -> Unit,
    initialMovie: MovieEntity? = null,
) {
    val uiState by viewModel.ui.collectAsState()
    val categoryCounts by viewModel.categoryCountsFlow.collectAsState()
    val gridColumns by viewModel.gridColumns.collectAsState()
    val currentPage by viewModel.currentPage.collectAsState()
    val totalPages by viewModel.totalPages.collectAsState()
    val hasMorePages by viewModel.hasMorePages.collectAsState()
    val hasPreviousPages by viewModel.hasPreviousPages.collectAsState()
    // Kept as a State rather than a delegated value because the sort calculator is given the State
    // itself.
    val sortMode = viewModel.moviesSortOption.collectAsState()
    val searchResults by viewModel.searchResults.collectAsState()

    // Re-sorted on Dispatchers.Default whenever the items or the sort option change; uiState.items
    // is also the starting value, so the unsorted list shows until the first sort finishes.
    val sortedMovies by produceState(uiState.items, uiState.items, sortMode.value) {
        value = withContext(Dispatchers.Default, MoviesSortedCalculator(uiState.items, sortMode))
    }
    // Sends the sorted count again on a column change as well, so the view model can recount pages
    // for the new layout.
    LaunchedEffect(sortedMovies.size, gridColumns) { viewModel.updateTotalPages(sortedMovies.size) }
    // Cuts one page: page 2 with 40 items per page takes items 80 to 119, and a page past the end
    // gives an empty list; gridColumns is a key so the slice is redone after a column change.
    val paginatedMovies = remember(sortedMovies, currentPage, gridColumns) {
        sortedMovies.drop(currentPage * viewModel.itemsPerPage).take(viewModel.itemsPerPage)
    }

    // The route clears its initial movie once handed over, so it is read only on first composition.
    val expandedMovieIdState = remember { mutableStateOf(initialMovie?.id) }
    val expandedMovieId = expandedMovieIdState.value
    // A new flow is observed only when the expanded id changes; with no id, a flow of null keeps
    // the detail closed.
    val expandedMovieState = remember(expandedMovieId) {
        expandedMovieId?.let { viewModel.observeMovie(it) } ?: flowOf(null)
    }.collectAsState(initial = null)
    // Opening a movie fetches its details from the proxy (the view model skips those it has).
    LaunchedEffect(expandedMovieId) { expandedMovieId?.let { viewModel.ensureDetailsFor(it) } }

    // The last focused grid movie; restoreGridFocus copies its id into the pending id, which the
    // grid then scrolls to and focuses.
    val focusedMovieState = remember { mutableStateOf<MovieEntity?>(null) }
    val pendingGridFocusIdState = remember { mutableStateOf<Int?>(null) }
    // Non-null while a movie is playing; the player's dismiss sets it back to null.
    val playingMovieState = remember { mutableStateOf<MovieEntity?>(null) }
    val columnsDialogOpen = remember { mutableStateOf(false) }
    val searchDialogOpen = remember { mutableStateOf(false) }
    val sortDialogOpen = remember { mutableStateOf(false) }
    val hideCategoriesDialogOpen = remember { mutableStateOf(false) }
    val reorderCategoriesDialogOpen = remember { mutableStateOf(false) }

    Box(modifier = Modifier.fillMaxSize()) {
        MoviesScreenBackdropContent(
            restoreGridFocus = { pendingGridFocusIdState.value = focusedMovieState.value?.id },
            expandedMovieState = expandedMovieState,
            vm = viewModel,
            gridColumns = gridColumns,
            columnsDialogOpen = columnsDialogOpen,
            searchDialogOpen = searchDialogOpen,
            sortDialogOpen = sortDialogOpen,
            hideCategoriesDialogOpen = hideCategoriesDialogOpen,
            reorderCategoriesDialogOpen = reorderCategoriesDialogOpen,
            paginatedMovies = paginatedMovies,
            isAllwinnerDevice = LocalUiSizing.current.shouldReduceMotion,
            uiState = uiState,
            categoryCounts = categoryCounts,
            expandedMovieIdState = expandedMovieIdState,
            focusedMovieState = focusedMovieState,
            pendingGridFocusIdState = pendingGridFocusIdState,
            currentPage = currentPage,
            totalPages = totalPages,
            hasMorePages = hasMorePages,
            hasPreviousPages = hasPreviousPages,
            playingMovieState = playingMovieState,
        )
        // Composed after the backdrop in the same Box, so it draws on top of it; it always
        // receives the current value, null included.
        MoviePlayerScreen(
            movie = playingMovieState.value,
            onDismiss = { playingMovieState.value = null },
            onProgressUpdate = { movieId, positionMs, durationMs -> viewModel.updateMovieProgress(movieId, positionMs, durationMs) },
        )
    }

    // Options run from 4 to 8 columns, so index equals columns minus 4: 6 columns selects index 2,
    // and choosing index 3 stores 7.
    if (columnsDialogOpen.value) {
        ChoiceDialog(
            title = "Grid columns",
            options = (4..8).map { "$it columns" },
            selectedIndex = gridColumns - 4,
            onSelect = { viewModel.setGridColumns(it + 4) },
            onDismiss = { columnsDialogOpen.value = false },
        )
    }
    if (sortDialogOpen.value) {
        val options = MoviesSortOption.entries
        // Labels are derived from the enum names by dropping a BY_ prefix, lowercasing and
        // capitalising the first letter, so BY_NAME would read "Name"; the selected index is the
        // ordinal, which matches the order of entries.
        ChoiceDialog(
            title = "Sort movies",
            options = options.map { it.name.removePrefix("BY_").lowercase().replaceFirstChar(Char::uppercase) },
            selectedIndex = sortMode.value.ordinal,
            onSelect = { viewModel.setMoviesSortOption(options[it]) },
            onDismiss = { sortDialogOpen.value = false },
        )
    }
    if (searchDialogOpen.value) {
        // Choosing a result opens its detail through the expanded id and closes the dialog;
        // dismissing also clears the results so the next search starts empty.
        SearchDialog(
            title = "Search movies",
            results = searchResults,
            label = { it.movie_name },
            onQueryChange = { viewModel.searchMovies(it) },
            onResultClick = { expandedMovieIdState.value = it.id; searchDialogOpen.value = false },
            onDismiss = { searchDialogOpen.value = false; viewModel.clearSearchResults() },
        )
    }
    if (hideCategoriesDialogOpen.value) {
        // The flows are remembered only while the dialog stays composed, so reopening it collects
        // fresh ones.
        val categories by remember { viewModel.getAllCategoriesForHideDialog() }.collectAsState(emptyList())
        val hidden by remember { viewModel.getHiddenCategories() }.collectAsState(emptyList())
        // Hidden categories are matched by server id, not local id.
        HideCategoriesDialog(
            categories = categories,
            hiddenServerIds = hidden.map { it.categoryServerId }.toSet(),
            onToggle = viewModel::toggleCategoryHidden,
            onDismiss = { hideCategoriesDialogOpen.value = false },
        )
    }
    if (reorderCategoriesDialogOpen.value) {
        val categories by remember { viewModel.getAllCategoriesForReorderDialog() }.collectAsState(emptyList())
        // Each action goes straight to the view model, and the list shown here updates through the
        // collected flow.
        ReorderCategoriesDialog(
            categories = categories,
            onMoveUp = viewModel::moveCategoryUp,
            onMoveDown = viewModel::moveCategoryDown,
            onMoveToTop = viewModel::moveCategoryToTop,
            onMoveToBottom = viewModel::moveCategoryToBottom,
            onResetOrder = viewModel::resetCategoryOrder,
            onDismiss = { reorderCategoriesDialogOpen.value = false },
        )
    }
}
