package com.lornerel.tv

import com.lornerel.tv.update.UpdateViewModel

import kotlinx.coroutines.delay

/**
 * Dismisses the "no update available" message after 3 seconds.
 */
suspend fun dismissNoUpdateAfterDelay(updateViewModel: UpdateViewModel) {
    // If the coroutine is cancelled during the delay, the message stays shown.
    delay(3000)
    updateViewModel.dismissNoUpdateMessage()
}
