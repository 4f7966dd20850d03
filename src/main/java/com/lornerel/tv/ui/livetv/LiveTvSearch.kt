/*
 * Searches channels for a query and publishes the results and a loading flag through the view
 * model's state, limiting Kids profiles to their allowed categories.
 */
package com.lornerel.tv.ui.livetv

import com.lornerel.tv.profile.ContentFilterType
import com.lornerel.tv.profile.ViewerProfile

import kotlinx.coroutines.flow.first

/**
 * Runs a channel search for the given query and publishes results.
 */
internal suspend fun LiveTvViewModel.performSearch(query: String) {
    // A blank query clears the results without setting the loading flag.
    if (query.isBlank()) {
        _searchResults.value = emptyList()
        return
    }
    _searchLoading.value = true
    try {
        val profile = profileStore.selectedProfile.value
        _searchResults.value = if (profile == ViewerProfile.Kids) {
            // Only the first emitted category set is used, converted to Int ids; if a kids profile
            // has no categories, it gets no results.
            val kidsCats = profileStore.kidsCategories(ContentFilterType.LiveTv)
                .first()
                .map { it.toInt() }
            if (kidsCats.isEmpty()) emptyList()
            else repo.searchChannelsInCategories(query, kidsCats)
        } else {
            repo.searchChannels(query)
        }
    } catch (e: Exception) {
        // Any failure leaves an empty list, and the finally block always clears loading.
        _searchResults.value = emptyList()
    } finally {
        _searchLoading.value = false
    }
}
