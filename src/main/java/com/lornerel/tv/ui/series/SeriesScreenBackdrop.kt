/*
 * Lays out the Series screen as a column holding a title bar, with a row below it for the category
 * rail and the series grid. The caller owns all state and passes it in as State or MutableState
 * holders. This composable reads those values and writes back dialog flags, the selected detail
 * id, the focused series and the cleared pending-focus id. Category selection and paging calls go
 * to the SeriesViewModel, while the series list arrives already paginated. Reading each .value
 * here makes the layout recompose when that state changes.
 */
package com.lornerel.tv.ui.series

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import com.lornerel.data.model.SeriesEntity
import com.lornerel.tv.ui.components.ScreenTitleBar
import com.lornerel.tv.ui.movies.CategoryRail
import com.lornerel.tv.ui.theme.LocalUiSizing

/** Content of the Series screen: title bar on top, category rail and series grid below. */
@Composable
internal fun BoxScope.SeriesScreenBackdrop(
    gridColumns: State<Int>,
    columnsDialogOpen: MutableState<Boolean>,
    searchDialogOpen: MutableState<Boolean>,
    sortDialogOpen: MutableState<Boolean>,
    hideCategoriesDialogOpen: MutableState<Boolean>,
    reorderCategoriesDialogOpen: MutableState<Boolean>,
    vm: SeriesViewModel,
    paginatedSeries: List<SeriesEntity>,
    seriesGridState: LazyGridState,
    ui: State<SeriesUiState>,
    categoryCounts: State<Map<Int, Int>>,
    detailSeriesId: MutableState<Int?>,
    focusedSeries: MutableState<SeriesEntity?>,
    pendingGridFocusId: MutableState<Int?>,
    currentPage: State<Int>,
    totalPages: State<Int>,
    hasMorePages: State<Boolean>,
    hasPreviousPages: State<Boolean>,
) {
    val uiSizing = LocalUiSizing.current
    // Padding grows with the sizing scale; a scale of 1.5 gives 24.dp around the row and 24.dp
    // horizontal by 18.dp vertical around the title bar.
    val pagePadding = 16.dp * uiSizing.scale
    // Adaptive rail width based on screen size
    val railWidth = if (uiSizing.isCompact) 280.dp else 320.dp
    // The gap between rail and grid shrinks on compact layouts, along with the narrower rail.
    val mainContentSpacing = if (uiSizing.isCompact) 16.dp else 20.dp
    Column(modifier = Modifier.fillMaxSize()) {
        ScreenTitleBar(
            "Series",
            {},
            Modifier.fillMaxWidth().padding(pagePadding, pagePadding * 0.75f),
        ) {
            // Each button only sets its dialog flag to true; nothing here resets the flags.
            Button(onClick = { columnsDialogOpen.value = true }) {
                // The label reads gridColumns.value, so it updates whenever the column count
                // changes.
                Text("Columns: ${gridColumns.value}")
            }
            Button(onClick = { searchDialogOpen.value = true }) {
                Text("Search")
            }
            Button(onClick = { sortDialogOpen.value = true }) {
                Text("Sort")
            }
            Button(onClick = { hideCategoriesDialogOpen.value = true }) {
                Text("Hide categories")
            }
            Button(onClick = { reorderCategoriesDialogOpen.value = true }) {
                Text("Reorder categories")
            }
        }
        Row(modifier = Modifier.fillMaxSize().padding(pagePadding)) {
            // Category selection goes straight to the view model; the counts map is passed through
            // unchanged.
            CategoryRail(
                categories = ui.value.categories,
                selectedCategoryId = ui.value.selectedCategoryId,
                categoryCounts = categoryCounts.value,
                onCategorySelected = vm::selectCategory,
                modifier = Modifier.width(railWidth).fillMaxHeight(),
            )
            Spacer(modifier = Modifier.width(mainContentSpacing))
            // The grid takes all width left after the rail and spacer because of weight(1f). A
            // click stores the series id in detailSeriesId, and focus stores the series in
            // focusedSeries. The pending focus id is set back to null through
            // onPendingFocusConsumed, so the grid applies it once. Page requests go to the view
            // model.
            SeriesGrid(
                series = paginatedSeries,
                onSeriesClick = { series ->
                    detailSeriesId.value = series.id
                },
                onSeriesFocus = {
                    focusedSeries.value = it
                },
                modifier = Modifier.weight(1f).fillMaxHeight(),
                gridState = seriesGridState,
                pendingFocusSeriesId = pendingGridFocusId.value,
                onPendingFocusConsumed = {
                    pendingGridFocusId.value = null
                },
                gridColumns = gridColumns.value,
                currentPage = currentPage.value,
                totalPages = totalPages.value,
                hasMorePages = hasMorePages.value,
                hasPreviousPages = hasPreviousPages.value,
                onLoadNextPage = { vm.loadNextPage() },
                onLoadPreviousPage = { vm.loadPreviousPage() },
                selectedCategoryId = ui.value.selectedCategoryId,
            )
        }
    }
}
