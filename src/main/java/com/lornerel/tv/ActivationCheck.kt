package com.lornerel.tv

import android.os.Build

import androidx.compose.runtime.MutableState

import com.lornerel.tv.security.ActivationInfo
import com.lornerel.tv.ui.sync.SyncViewModel

/**
 * Checks STB activation and either starts the sync flow or opens the activation screen.
 *
 * The function:
 * 1. Reads the current activation state
 * 2. If activated (has STB id and code), triggers sync
 * 3. If not activated, navigates to the Activation screen
 *
 * @param syncViewModel The sync ViewModel that runs the sync flow
 * @param activationInfo Current activation state (STB id and code)
 * @param destination State to update navigation
 */
fun checkActivation(
    syncViewModel: SyncViewModel,
    activationInfo: MutableState<ActivationInfo>,
    destination: MutableState<AppDestination>
) {
    // Read the state once so the check and the sync call use the same snapshot.
    val info = activationInfo.value
    when {
        // Activated: has both STB id and code
        !info.stbId.isNullOrBlank() && !info.code.isNullOrBlank() -> {
            // The blank checks above ensure both values are non-null here. The arguments go code
            // first, then STB id. A null Build.MODEL falls back to "AndroidTV".
            syncViewModel.run(
                info.code!!,
                info.stbId!!,
                Build.MODEL ?: "AndroidTV"
            )
        }
        // Not activated: show activation screen
        else -> {
            destination.value = AppDestination.Activation
        }
    }
}
