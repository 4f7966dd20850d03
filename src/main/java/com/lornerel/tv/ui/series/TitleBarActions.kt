/*
 * Lays out the five title-bar buttons in one spaced row, and each click only sets its dialog's
 * flag to true. The flags and the column count are state objects passed in, so code holding the
 * same objects sees each change. Nothing here sets a flag back to false, so closing a dialog is
 * left to that code.
 */
package com.lornerel.tv.ui.series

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
import com.lornerel.tv.ui.movies.ActionIconButton
import com.lornerel.tv.ui.movies.GridColumnsButton

// Action buttons of the series screen title bar; each one opens its dialog.
internal class TitleBarActions(
    private val gridColumns: State<Int>,
    private val columnsDialogOpen: MutableState<Boolean>,
    private val searchDialogOpen: MutableState<Boolean>,
    private val sortDialogOpen: MutableState<Boolean>,
    private val hideCategoriesDialogOpen: MutableState<Boolean>,
    private val reorderCategoriesDialogOpen: MutableState<Boolean>,
) {
    /**
     * Because invoke is an operator, an instance can be called like a composable function. The
     * title bar's RowScope is passed in as an argument.
     */
    @Composable
    operator fun invoke(scopeTitleBar: RowScope) {
        // The nested Row puts 8 dp between buttons and centers them vertically, whatever
        // arrangement the title bar itself uses.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Reading gridColumns.value during composition subscribes this composable to it, so a
            // new column count recomposes the button with the updated number.
            GridColumnsButton(
                columns = gridColumns.value,
                onClick = { columnsDialogOpen.value = true }
            )
            // The contentDescription text is the accessibility label that screen readers announce
            // for the button.
            ActionIconButton(
                icon = Icons.Filled.Search,
                contentDescription = "Search series",
                onClick = { searchDialogOpen.value = true }
            )
            ActionIconButton(
                icon = Icons.Filled.Sort,
                contentDescription = "Sort series",
                onClick = { sortDialogOpen.value = true }
            )
            ActionIconButton(
                icon = Icons.Filled.VisibilityOff,
                contentDescription = "Hide Categories",
                onClick = { hideCategoriesDialogOpen.value = true }
            )
            ActionIconButton(
                icon = Icons.Filled.SwapVert,
                contentDescription = "Reorder Categories",
                onClick = { reorderCategoriesDialogOpen.value = true }
            )
        }
    }
}
