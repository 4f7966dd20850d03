/*
 * Shows search results or an empty-results message from a LiveTvState, and clears the list when
 * the query is blank.
 */
package com.lornerel.tv.ui.livetv

import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lornerel.tv.ui.adapters.ChannelAdapter
import com.lornerel.tv.util.gone
import com.lornerel.tv.util.visible

import kotlin.collections.emptyList

internal fun applySearchState(
    state: LiveTvState,
    searchAdapter: ChannelAdapter,
    emptyText: TextView,
    resultsRecycler: RecyclerView
) {
    // A query of only whitespace, such as "  ", counts as blank and clears the results.
    if (state.searchQuery.isNotBlank()) {
        searchAdapter.submitList(state.searchResults)
        if (state.searchResults.isEmpty()) { emptyText.visible(); resultsRecycler.gone() }
        else { emptyText.gone(); resultsRecycler.visible() }
    } else {
        searchAdapter.submitList(emptyList())
        emptyText.gone()
    }
}
