package com.lornerel.tv.ui.livetv

import androidx.compose.ui.focus.FocusRequester

import kotlinx.coroutines.delay

// Requests focus for the search field after a short delay
suspend fun requestSearchFocus(
    searchFieldFocusRequester: FocusRequester
) {
    // Waits 100 ms before requesting focus, giving the field time to attach.
    delay(100)
    searchFieldFocusRequester.requestFocus()
}
