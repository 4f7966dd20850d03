/*
 * Builds the Series screen from the SeriesViewModel flows: the selected category's series are
 * sorted, cut into one page for the grid, and drawn by a backdrop layer, with the series detail
 * and the episode player stacked over it in one Box. Which series is open lives in detailSeriesId,
 * which the backdrop receives and the search dialog and the detail's dismiss write. The series and
 * its favourite flag are observed again each time that id changes. Its episodes come from the view
 * model's per-series cache, which ensureSeasons fills, and the player's end callback walks them
 * with nextEpisode.
 */
package com.lornerel.tv.ui.series

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.lornerel.data.model.EpisodeEntity
import com.lornerel.data.model.SeriesEntity
import com.lornerel.tv.ui.components.ReorderCategoriesDialog
import com.lornerel.tv.ui.movies.ChoiceDialog
import com.lornerel.tv.ui.movies.HideCategoriesDialog
import com.lornerel.tv.ui.movies.PosterGrid
import com.lornerel.tv.ui.movies.SearchDialog
import com.lornerel.tv.ui.theme.LocalUiSizing
import kotlinx.coroutines.flow.flowOf

/**
 * Series: category rail, paged grid, the detail of the opened series with its seasons and
 * episodes, the episode player (the next episode follows at the end), and the title bar's dialogs.
 * An initial series (chosen in Search) opens its detail straight away. The four callbacks are the
 * route's; this screen offers no entry that calls them.
 */
@Composable
fun SeriesScreen(
    viewModel: SeriesViewModel,
    onMovieSelected: () -> Unit,
    onAddCategoryRequested: () -> Unit,
    onAccountRequested: () -> Unit,
    onSettingsRequested: () -> Unit,
    initialSeries: SeriesEntity? = null,
) {
    // These flows are kept as State objects rather than unwrapped, because the backdrop takes
    // State parameters and reads them itself; only the sort option, search results and episode
    // cache are read here by value.
    val ui = viewModel.ui.collectAsState()
    val gridColumns = viewModel.gridColumns.collectAsState()
    val currentPage = viewModel.currentPage.collectAsState()
    val sortOption by viewModel.seriesSortOption.collectAsState()
    val searchResults by viewModel.searchResults.collectAsState()
    val episodesCache by viewModel.episodesCache.collectAsState()

    // The sort is redone only when the series list or the sort option changes, not on every
    // recomposition.
    val sortedSeries = remember(ui.value.series, sortOption) { ui.value.series.sortedForSeries(ui.value.categories, sortOption) }
    LaunchedEffect(sortedSeries.size, gridColumns.value) { viewModel.updateTotalPages(sortedSeries.size) }
    // Example: with 20 items per page, page 2 drops the first 40 and takes items 41 to 60; the
    // last page may be shorter, and a page past the end gives an empty list.
    val paginatedSeries = remember(sortedSeries, currentPage.value, gridColumns.value) {
        val perPage = viewModel.getItemsPerPage()
        sortedSeries.drop(currentPage.value * perPage).take(perPage)
    }

    // The route clears its initial series once handed over, so it is read only on first composition.
    val detailSeriesId = remember { mutableStateOf(initialSeries?.id) }
    // The flow is remembered per id, so a new subscription starts only when a different series is
    // opened; with no id, a flow of null keeps series null.
    val series by remember(detailSeriesId.value) {
        detailSeriesId.value?.let { viewModel.observeSeries(it) } ?: flowOf(null)
    }.collectAsState(initial = null)
    // Holds the series last focused in the grid (the backdrop receives it); on dismiss its id
    // becomes the pending grid focus, so focus goes back to that poster.
    val focusedSeries = remember { mutableStateOf<SeriesEntity?>(null) }
    // SeriesGrid hands this id to PosterGrid as pendingFocusKey, and onFocusApplied lets the grid
    // clear it once focus is placed.
    val pendingGridFocusId = remember { mutableStateOf<Int?>(null) }
    // The player is shown for any non-null episode; setting this to null closes it.
    var playingEpisode by remember { mutableStateOf<EpisodeEntity?>(null) }
    // Keyed on the server series_id, which is what isSeriesFavorite takes, while the detail itself
    // is keyed on the local id.
    val isFavorite by remember(series?.series_id) {
        series?.let { viewModel.isSeriesFavorite(it.series_id) } ?: flowOf(false)
    }.collectAsState(initial = false)
    // Opening a series fetches its seasons and episodes; closing the player reloads them, so the
    // saved progress shows on the episode cards.
    LaunchedEffect(series?.id, playingEpisode == null) {
        // Copied into a local because a delegated property cannot be smart cast, so the null check
        // and the call see the same value.
        val opened = series
        if (opened != null && playingEpisode == null) viewModel.ensureSeasons(opened)
    }
    // The cache is keyed by the local series id; the list stays empty until ensureSeasons has
    // filled it, and whenever no series is open.
    val episodes = series?.let { episodesCache[it.id] } ?: emptyList()

    // Each flag shows one of the dialogs below; the backdrop receives them all, and each dialog's
    // dismiss resets only its own flag.
    val columnsDialogOpen = remember { mutableStateOf(false) }
    val searchDialogOpen = remember { mutableStateOf(false) }
    val sortDialogOpen = remember { mutableStateOf(false) }
    val hideCategoriesDialogOpen = remember { mutableStateOf(false) }
    val reorderCategoriesDialogOpen = remember { mutableStateOf(false) }

    // The Box draws its children in order, so the detail sits over the backdrop and the player
    // over both.
    Box(modifier = Modifier.fillMaxSize()) {
        SeriesScreenBackdrop(
            gridColumns = gridColumns,
            columnsDialogOpen = columnsDialogOpen,
            searchDialogOpen = searchDialogOpen,
            sortDialogOpen = sortDialogOpen,
            hideCategoriesDialogOpen = hideCategoriesDialogOpen,
            reorderCategoriesDialogOpen = reorderCategoriesDialogOpen,
            vm = viewModel,
            paginatedSeries = paginatedSeries,
            seriesGridState = rememberLazyGridState(),
            ui = ui,
            categoryCounts = viewModel.categoryCountsFlow.collectAsState(),
            detailSeriesId = detailSeriesId,
            focusedSeries = focusedSeries,
            pendingGridFocusId = pendingGridFocusId,
            currentPage = currentPage,
            totalPages = viewModel.totalPages.collectAsState(),
            hasMorePages = viewModel.hasMorePages.collectAsState(),
            hasPreviousPages = viewModel.hasPreviousPages.collectAsState(),
        )
        // Dismissing clears the open id and queues the last focused series for grid focus; playing
        // an episode also records that the series was viewed.
        SeriesDetailScreen(
            series = series,
            episodes = episodes,
            onDismiss = {
                detailSeriesId.value = null
                pendingGridFocusId.value = focusedSeries.value?.id
            },
            onPlay = { episode ->
                playingEpisode = episode
                series?.let { viewModel.trackSeriesViewed(it) }
            },
            onToggleFavorite = { series?.let { viewModel.toggleFavorite(it) } },
            isFavorite = isFavorite,
            isPlayerShowing = playingEpisode != null,
            modifier = Modifier.fillMaxSize(),
        )
        // At an episode's end the next one replaces it; after the last episode nextEpisode gives
        // null, which closes the player and so re-runs ensureSeasons through the effect keyed on
        // playingEpisode == null.
        EpisodePlayerScreen(
            episode = playingEpisode,
            onDismiss = { playingEpisode = null },
            onProgressUpdate = { episodeId, positionMs, durationMs -> viewModel.updateEpisodeProgress(episodeId, positionMs, durationMs) },
            onEpisodeEnded = { ended -> playingEpisode = nextEpisode(episodes, ended) },
        )
    }

    // The options are 4 to 8 columns at indexes 0 to 4, so the index is the column count minus 4:
    // choosing index 2 sets 6 columns.
    if (columnsDialogOpen.value) {
        ChoiceDialog(
            title = "Grid columns",
            options = (4..8).map { "$it columns" },
            selectedIndex = gridColumns.value - 4,
            onSelect = { viewModel.setGridColumns(it + 4) },
            onDismiss = { columnsDialogOpen.value = false },
        )
    }
    // Labels drop a leading BY_ and keep only a capital first letter, so an entry BY_ABC would
    // read Abc; the ordinal matches the position in entries, which is the order the options are
    // listed.
    if (sortDialogOpen.value) {
        val options = SeriesSortOption.entries
        ChoiceDialog(
            title = "Sort series",
            options = options.map { it.name.removePrefix("BY_").lowercase().replaceFirstChar(Char::uppercase) },
            selectedIndex = sortOption.ordinal,
            onSelect = { viewModel.setSeriesSortOption(options[it]) },
            onDismiss = { sortDialogOpen.value = false },
        )
    }
    // Each query change goes straight to the view model; picking a result opens its detail by
    // local id, and dismissing also asks the view model to clear its results.
    if (searchDialogOpen.value) {
        SearchDialog(
            title = "Search series",
            results = searchResults,
            label = { it.series_name },
            onQueryChange = { viewModel.searchSeries(it) },
            onResultClick = { detailSeriesId.value = it.id; searchDialogOpen.value = false },
            onDismiss = { searchDialogOpen.value = false; viewModel.clearSearchResults() },
        )
    }
    // These flows are remembered without keys only while the dialog is open; closing it drops them
    // from the composition, so each opening starts new collections.
    if (hideCategoriesDialogOpen.value) {
        val categories by remember { viewModel.getAllCategoriesForHideDialog() }.collectAsState(emptyList())
        // Hidden entries are matched to categories by server id, collected into a set for the
        // dialog.
        val hidden by remember { viewModel.getHiddenCategories() }.collectAsState(emptyList())
        HideCategoriesDialog(
            categories = categories,
            hiddenServerIds = hidden.map { it.categoryServerId }.toSet(),
            onToggle = viewModel::toggleCategoryHidden,
            onDismiss = { hideCategoriesDialogOpen.value = false },
        )
    }
    // The move and reset actions go to the view model, and the open dialog's list comes from the
    // collected flow.
    if (reorderCategoriesDialogOpen.value) {
        val categories by remember { viewModel.getAllCategoriesForReorderDialog() }.collectAsState(emptyList())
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

/** The episode after [current] in season then episode order (as the detail lists them), if any. */
private fun nextEpisode(episodes: List<EpisodeEntity>, current: EpisodeEntity): EpisodeEntity? {
    // Numeric season and episode numbers sort as numbers, so seasons 1, 2 and 10 come in that
    // order rather than 1, 10, 2; non-numeric ones sort after every number, then by their text,
    // and the episode name breaks any remaining tie.
    val ordered = episodes.sortedWith(
        compareBy<EpisodeEntity>({ it.season_number.toIntOrNull() ?: Int.MAX_VALUE }, { it.season_number })
            .thenBy { it.episode_number.toIntOrNull() ?: Int.MAX_VALUE }
            .thenBy { it.episode_name },
    )
    // Matching is by id, so an ended episode whose other fields differ from the cached copy is
    // still found.
    val index = ordered.indexOfFirst { it.id == current.id }
    // A missing episode gives index -1 and so null, and after the last episode getOrNull gives
    // null too.
    return if (index < 0) null else ordered.getOrNull(index + 1)
}

/** The series of the current page as a poster grid, with page buttons below it. */
@Composable
fun SeriesGrid(
    series: List<SeriesEntity>,
    onSeriesClick: (SeriesEntity) -> Unit,
    onSeriesFocus: (SeriesEntity) -> Unit,
    modifier: Modifier = Modifier,
    gridState: LazyGridState,
    pendingFocusSeriesId: Int?,
    onPendingFocusConsumed: () -> Unit,
    gridColumns: Int,
    currentPage: Int,
    totalPages: Int,
    hasMorePages: Boolean,
    hasPreviousPages: Boolean,
    onLoadNextPage: () -> Unit,
    onLoadPreviousPage: () -> Unit,
    selectedCategoryId: Int?,
) = PosterGrid(
    items = series, id = { it.id }, title = { it.series_name }, image = { it.series_icon },
    onClick = onSeriesClick, onFocused = onSeriesFocus,
    pendingFocusKey = pendingFocusSeriesId, onFocusApplied = onPendingFocusConsumed, modifier = modifier,
    gridState = gridState, columns = gridColumns, currentPage = currentPage, totalPages = totalPages,
    hasMorePages = hasMorePages, hasPreviousPages = hasPreviousPages,
    onNextPage = onLoadNextPage, onPreviousPage = onLoadPreviousPage,
    selectedCategoryId = selectedCategoryId, reduceMotion = LocalUiSizing.current.shouldReduceMotion,
)
