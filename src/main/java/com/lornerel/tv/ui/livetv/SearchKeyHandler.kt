package com.lornerel.tv.ui.livetv

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Used as a key listener for the search field; it triggers a search only on key down.
 */
class SearchKeyHandler(
    private val viewModel: LiveTvViewModel,
    private val searchQuery: MutableState<String>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up returns false and propagates; a blank query is still consumed without searching.
        return if ((event.key == Key.Enter ||
                    event.key == Key.DirectionCenter) &&
            event.type == KeyEventType.KeyDown
        ) {
            // Enter or center pressed - search with current query
            if (searchQuery.value.isNotBlank()) {
                viewModel.searchChannels(searchQuery.value)
            }
            true // Mark event as handled
        } else {
            false // Not handled, let it bubble up
        }
    }
}
