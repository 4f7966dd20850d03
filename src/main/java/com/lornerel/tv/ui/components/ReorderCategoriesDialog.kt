/*
 * Shows a modal dialog for reordering categories with a TV remote. The whole panel is one
 * focusable box that reads D-pad keys itself instead of letting focus walk between rows. A local
 * selectedIndex marks the highlighted row. Up and Down change it, while Left and Right first call
 * onMoveUp or onMoveDown with the selected category and then shift the index by one, so the
 * highlight follows the item once the caller has reordered the list. The dialog never edits the
 * list itself; it redraws from whatever categories the caller passes next. Moving down past the
 * last row hands focus to the Reset button.
 */
package com.lornerel.tv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.lornerel.data.model.CategoryEntity
import com.lornerel.tv.ui.theme.LorneRelColors

@Composable
fun ReorderCategoriesDialog(
    categories: List<CategoryEntity>,
    onMoveUp: (CategoryEntity) -> Unit,
    onMoveDown: (CategoryEntity) -> Unit,
    onMoveToTop: (CategoryEntity) -> Unit,
    onMoveToBottom: (CategoryEntity) -> Unit,
    onResetOrder: () -> Unit,
    onDismiss: () -> Unit
) {
    // Position of the highlighted row in categories, starting at the first row. The key handler
    // only steps it by one, and only while the result stays within 0 to categories.size - 1.
    var selectedIndex by remember { mutableStateOf(0) }
    // Bound to the outer panel Box below, which the effect inside Dialog focuses on open.
    val focusRequester = remember { FocusRequester() }
    // Bound to the Reset button; the Down branch uses it to move focus out of the list once the
    // last row is selected.
    val resetFocusRequester = remember { FocusRequester() }
    // Shared by the LazyColumn and the scroll effect, so the effect can bring the selected row
    // into view.
    val listState = rememberLazyListState()
    var isListFocused by remember { mutableStateOf(true) }

    // Scroll to selected item
    LaunchedEffect(selectedIndex) {
        // The effect restarts whenever selectedIndex changes and cancels a scroll still running,
        // so quick repeated presses end on the latest row rather than finishing each animation in
        // turn.
        listState.animateScrollToItem(selectedIndex)
    }

    // The system back or outside-tap dismiss request goes to the same onDismiss as Escape and
    // Done.
    Dialog(onDismissRequest = onDismiss) {
        // Focus the dialog when it opens
        LaunchedEffect(Unit) {
            // This runs once, in the dialog's own composition, after its first composition has
            // attached the requester to the Box. Key handling depends on the Box holding focus.
            focusRequester.requestFocus()
        }
        // The panel takes 80% of the dialog's available width and height. focusRequester has to
        // come before focusable in the chain so the requester binds to this Box's own focus
        // target.
        Box(
            modifier = Modifier
                .fillMaxWidth(0.8f)
                .fillMaxHeight(0.8f)
                .background(LorneRelColors.MidnightPlum.copy(alpha = 0.95f), RoundedCornerShape(16.dp))
                .border(2.dp, LorneRelColors.SoftSky.copy(alpha = 0.5f), RoundedCornerShape(16.dp))
                .padding(24.dp)
                .focusRequester(focusRequester)
                .onFocusChanged { if (it.isFocused) isListFocused = true }
                .focusable()
                .onPreviewKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false

                    // Only key-down events are acted on, so each press moves once and key-up
                    // events pass on unconsumed. Every handled key returns true even when nothing
                    // changes. For example, Up on row 0 is swallowed rather than handed to the
                    // default focus search, which could move focus out of the Box.
                    when (event.key) {
                        Key.DirectionUp -> {
                            if (selectedIndex > 0) {
                                selectedIndex--
                            }
                            true
                        }
                        Key.DirectionDown -> {
                            // With an empty list, size - 1 is -1, so the index never advances past
                            // 0. The Right branch uses the same guard and never reads
                            // categories[0]. At the last category Down moves on to the buttons,
                            // starting with Reset.
                            if (selectedIndex < categories.size - 1) {
                                selectedIndex++
                            } else {
                                // Focus leaves the Box for the Reset button, which draws its own
                                // white border from its focus callback.
                                resetFocusRequester.requestFocus()
                            }
                            true
                        }
                        Key.DirectionLeft -> {
                            // Move up in the list
                            if (selectedIndex > 0) {
                                // The callback receives the category object, not its index, so the
                                // caller finds it in its own list. Example: with A, B, C and B
                                // selected at index 1, Left calls onMoveUp(B) and sets the index
                                // to 0, which is where B sits after the caller reorders.
                                onMoveUp(categories[selectedIndex])
                                selectedIndex--
                            }
                            true
                        }
                        Key.DirectionRight -> {
                            // Move down in the list
                            if (selectedIndex < categories.size - 1) {
                                // This mirrors the Left branch. With A, B, C and A at index 0,
                                // Right calls onMoveDown(A) and the index becomes 1. On the last
                                // row, index 2 is not below size - 1 = 2, so no callback runs.
                                onMoveDown(categories[selectedIndex])
                                selectedIndex++
                            }
                            true
                        }
                        Key.Escape -> {
                            // Escape closes the dialog the same way as the Done button.
                            onDismiss()
                            true
                        }
                        else -> false
                    }
                }
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Title
                TvText(
                    text = "Reorder Categories",
                    style = TvMaterialTheme.typography.headlineMedium,
                    color = Color.White
                )

                Spacer(modifier = Modifier.height(8.dp))

                // Instructions
                TvText(
                    text = "Use D-pad: Up/Down to select, Left/Right to move",
                    style = TvMaterialTheme.typography.bodySmall,
                    color = LorneRelColors.SoftSky
                )

                Spacer(modifier = Modifier.height(16.dp))

                // Categories list
                if (categories.isEmpty()) {
                    // Shown in place of the list when there are no categories. Left and Right then
                    // call no callback, because both guards fail with size - 1 equal to -1.
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        TvText(
                            text = "No categories to reorder",
                            style = TvMaterialTheme.typography.bodyLarge,
                            color = Color.White.copy(alpha = 0.6f)
                        )
                    }
                } else {
                    // weight(1f) gives the list only the height left after the title, hint,
                    // spacers and buttons, and the list scrolls within it. This keeps the button
                    // row on screen however many categories there are.
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        state = listState,
                        verticalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        // Items are keyed by position, so after a move each slot shows whichever
                        // category now sits at that index, and its number comes from index + 1.
                        itemsIndexed(categories) { index, category ->
                            val isSelected = index == selectedIndex

                            var isFocused by remember { mutableStateOf(false) }

                            // Selection takes priority over focus. A selected row gets the
                            // stronger SoftSky tint plus a border, a focused but unselected row
                            // gets a faint white tint, and any other row stays transparent.
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(48.dp)
                                    .onFocusChanged { isFocused = it.isFocused }
                                    .background(
                                        if (isSelected) LorneRelColors.SoftSky.copy(alpha = 0.3f)
                                        else if (isFocused) Color.White.copy(alpha = 0.1f)
                                        else Color.Transparent,
                                        RoundedCornerShape(8.dp)
                                    )
                                    .then(
                                        if (isSelected) Modifier.border(2.dp, LorneRelColors.SoftSky, RoundedCornerShape(8.dp))
                                        else Modifier
                                    )
                                    .padding(horizontal = 12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                // Position and category name
                                Row(
                                    modifier = Modifier.weight(1f),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Position number
                                    TvText(
                                        text = "${index + 1}.",
                                        style = TvMaterialTheme.typography.bodyMedium,
                                        color = if (isSelected) LorneRelColors.SoftSky else Color.White.copy(alpha = 0.6f),
                                        modifier = Modifier.width(36.dp)
                                    )

                                    // Category name
                                    TvText(
                                        text = category.category_name,
                                        style = TvMaterialTheme.typography.bodyLarge,
                                        color = if (isSelected) Color.White else Color.White.copy(alpha = 0.8f)
                                    )
                                }
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Bottom buttons
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Reset button
                    var resetButtonFocused by remember { mutableStateOf(false) }
                    // Reset calls onResetOrder directly and leaves selectedIndex alone. The
                    // highlight stays on the same position while the categories shown there may
                    // change.
                    Button(
                        onClick = onResetOrder,
                        modifier = Modifier
                            .focusRequester(resetFocusRequester)
                            .onFocusChanged {
                                // The white focus border below is drawn from this flag, because
                                // Button here gets no other focus styling.
                                resetButtonFocused = it.isFocused
                                if (it.isFocused) isListFocused = false
                            }
                            .then(
                                if (resetButtonFocused) Modifier.border(2.dp, Color.White, RoundedCornerShape(8.dp))
                                else Modifier
                            ),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color.Red.copy(alpha = 0.5f))
                    ) {
                        TvText("Reset", style = TvMaterialTheme.typography.bodyMedium)
                    }

                    // Done button
                    var doneButtonFocused by remember { mutableStateOf(false) }
                    // Done only dismisses. Each move was already reported through the move
                    // callbacks as it happened, so there is nothing left to commit when the dialog
                    // closes.
                    Button(
                        onClick = onDismiss,
                        modifier = Modifier
                            .onFocusChanged {
                                doneButtonFocused = it.isFocused
                                if (it.isFocused) isListFocused = false
                            }
                            .then(
                                if (doneButtonFocused) Modifier.border(2.dp, Color.White, RoundedCornerShape(8.dp))
                                else Modifier
                            ),
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = LorneRelColors.SoftSky.copy(alpha = 0.5f))
                    ) {
                        TvText("Done", style = TvMaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
    }
}
