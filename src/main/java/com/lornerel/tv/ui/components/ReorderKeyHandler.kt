/*
 * Handles remote key presses for a category reordering list. Only key-down events are handled. Up
 * and Down move the selection. Left, Right, Rewind and FastForward pass the selected category to a
 * move callback and then shift selectedIndex so the selection follows it. The shared selectedIndex
 * and isListFocused states are read on every call, and true means the event was consumed.
 */
package com.lornerel.tv.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

import com.lornerel.data.model.CategoryEntity

private class ReorderKeyHandler(
    private val onDismiss: () -> Unit,
    private val categories: List<CategoryEntity>,
    private val onMoveUp: (CategoryEntity) -> Unit,
    private val onMoveDown: (CategoryEntity) -> Unit,
    private val onMoveToTop: (CategoryEntity) -> Unit,
    private val onMoveToBottom: (CategoryEntity) -> Unit,
    private val onResetOrder: () -> Unit,
    private val selectedIndex: MutableState<Int>,
    private val isListFocused: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up and other event types pass through unconsumed, so each press acts only once.
        if (event.type != KeyEventType.KeyDown) return false
        when (event.key) {
            // Up and Down are consumed even at the ends; with 3 categories at index 2, Down leaves
            // the index at 2.
            Key.DirectionUp -> { if (selectedIndex.value > 0) selectedIndex.value--; return true }
            Key.DirectionDown -> { if (selectedIndex.value < categories.size - 1) selectedIndex.value++; return true }
            // Left/Right move the selected category while the list has focus; otherwise the key is not consumed.
            Key.DirectionLeft -> {
                // At index 3, onMoveUp gets categories[3] and the index becomes 2; at index 0 the
                // key passes through.
                if (isListFocused.value && selectedIndex.value > 0 && categories.isNotEmpty()) {
                    onMoveUp(categories[selectedIndex.value]); selectedIndex.value--
                    return true
                }
                return false
            }
            Key.DirectionRight -> {
                if (isListFocused.value && selectedIndex.value < categories.size - 1 && categories.isNotEmpty()) {
                    onMoveDown(categories[selectedIndex.value]); selectedIndex.value++
                    return true
                }
                return false
            }
            Key.MediaRewind -> {
                // selectedIndex must already lie within categories, since it is not checked
                // against size before indexing.
                if (categories.isNotEmpty()) { onMoveToTop(categories[selectedIndex.value]); selectedIndex.value = 0 }
                return true
            }
            Key.MediaFastForward -> {
                if (categories.isNotEmpty()) { onMoveToBottom(categories[selectedIndex.value]); selectedIndex.value = categories.size - 1 }
                return true
            }
            // Only the order is reset; selectedIndex keeps its current value.
            Key.MediaPlayPause -> { onResetOrder(); return true }
            Key.Back, Key.Escape -> { onDismiss(); return true }
            else -> return false
        }
    }
}
