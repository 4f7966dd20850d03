package com.lornerel.tv.ui.livetv

import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.delay

// Requests focus for the search field again after a short delay
suspend fun requestSearchFocusRetry(
    searchFieldFocusRequester: FocusRequester
) {
    // Same 100 ms wait, for calling again if the first request did not land.
    delay(100)
    searchFieldFocusRequester.requestFocus()
}
