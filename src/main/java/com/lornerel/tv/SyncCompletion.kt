package com.lornerel.tv

import androidx.compose.runtime.MutableState

import com.lornerel.tv.profile.ViewerProfile
import com.lornerel.tv.ui.sync.SyncState

/**
 * Updates navigation after a successful sync.
 *
 * - Kids mode enabled: opens the profile selection screen
 * - Otherwise: selects the Adults profile and goes to Home
 */
fun routeAfterSync(
    sync: SyncState,
    kidsModeEnabled: Boolean,
    destination: MutableState<AppDestination>,
    selectedProfile: MutableState<String>,
    container: AppContainer
) {
    // Any unfinished or failed sync leaves the destination unchanged.
    if (sync.done && sync.error == null) {
        destination.value = if (kidsModeEnabled) {
            AppDestination.ProfileSelection
        } else {
            // The local selection and the profile store are both set to adults, so they agree.
            selectedProfile.value = "adults"
            container.profileStore.selectProfile(ViewerProfile.Adults)
            AppDestination.Home
        }
    }
}
