/*
 * Renders the movies screen's title bar controls as one horizontal row, with 8dp gaps and
 * vertically centred items: a grid-columns button followed by four icon buttons. The buttons share
 * no state with one another; each click only sets its own MutableState flag to true. Nothing here
 * sets a flag back to false, so whoever holds the same state objects must do that.
 */
package com.lornerel.tv.ui.movies

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

// Title bar actions of the movies screen; each button opens its dialog.
class MoviesScreenTitleBarActions(
    private val gridColumns: State<Int>,
    private val columnsDialogOpen: MutableState<Boolean>,
    private val searchDialogOpen: MutableState<Boolean>,
    private val sortDialogOpen: MutableState<Boolean>,
    private val hideCategoriesDialogOpen: MutableState<Boolean>,
    private val reorderCategoriesDialogOpen: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    /**
     * The expression body runs the Row inside with(rowScope), so the caller's RowScope is the
     * receiver while the buttons are built.
     */
    @Composable override fun invoke(
        rowScope: RowScope,
    ) = with(rowScope) { Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Because gridColumns.value is read during composition, the button always gets the current
        // column count and recomposes when that State changes.
        GridColumnsButton(
            columns = gridColumns.value,
            onClick = { columnsDialogOpen.value = true },
        )
        // Only the plain Search and Sort icons differ between these two buttons.
        ActionIconButton(
            icon = Icons.Filled.Search,
            contentDescription = "Search movies",
            onClick = { searchDialogOpen.value = true },
        )
        ActionIconButton(
            icon = Icons.Filled.Sort,
            contentDescription = "Sort movies",
            onClick = { sortDialogOpen.value = true },
        )
        ActionIconButton(
            icon = Icons.Filled.VisibilityOff,
            contentDescription = "Hide Categories",
            onClick = { hideCategoriesDialogOpen.value = true },
        )
        // The content descriptions are given as fixed strings written in the code.
        ActionIconButton(
            icon = Icons.Filled.SwapVert,
            contentDescription = "Reorder Categories",
            onClick = { reorderCategoriesDialogOpen.value = true },
        )
    } }
}
