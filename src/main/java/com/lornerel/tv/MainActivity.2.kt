package com.lornerel.tv

import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornerel.tv.ui.activation.ActivationScreen
import com.lornerel.tv.ui.activation.ActivationViewModel
import com.lornerel.tv.ui.home.HomeDashboardState
import com.lornerel.tv.ui.home.HomeScreen
import com.lornerel.tv.player.SharedPlayerController

@Composable
private fun ActivationRoute(
    appContainer: AppContainer,
    defaultDeviceId: String,
    onActivationComplete: (Boolean) -> Unit,
    onExit: () -> Unit
) {
    BackHandler(enabled = false, onBack = onExit)

    val activationViewModel: ActivationViewModel = viewModel(
        factory = remember(appContainer) {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // Any other requested class throws IllegalArgumentException.
                    require(modelClass.isAssignableFrom(ActivationViewModel::class.java)) {
                        "Unknown ViewModel class ${modelClass.name}"
                    }
                    @Suppress("UNCHECKED_CAST")
                    return ActivationViewModel(appContainer.activationRepository) as T
                }
            }
        }
    )
    val state by activationViewModel.ui.collectAsState()
    val context = LocalContext.current
    // Kept as state so the success effect reads the value the launch effect computed.
    var wasFirstActivation by remember { mutableStateOf(false) }

    LaunchedEffect(defaultDeviceId) {
        // A blank default ID falls back to the resolved identifier.
        val deviceId = defaultDeviceId.takeIf { it.isNotBlank() } ?: resolveActivationIdentifier(context)
        activationViewModel.init(deviceId, Build.MODEL ?: "AndroidTV")

        // Detectar si es la primera activación (DB vacía = no hay sync previo)
        val catCount = appContainer.database.categoryDao().count()
        // Counted before any activation runs, so the callback reports whether the database was
        // empty before this activation, not after its sync.
        wasFirstActivation = catCount == 0

        // Auto-activate silently if a code was previously saved
        val savedCode = appContainer.activationPrefs.savedCode()
        if (!savedCode.isNullOrBlank()) {
            // The code is pushed into the field first, so the screen shows the saved code while it
            // activates silently.
            activationViewModel.onCodeChange(savedCode)
            activationViewModel.activateSilently(savedCode)
        }
    }

    // Keyed on the flag, so the callback fires once each time activated turns true, not on every
    // recomposition.
    LaunchedEffect(state.activated) {
        if (state.activated) {
            onActivationComplete(wasFirstActivation)
        }
    }

    ActivationScreen(
        state = state,
        onCodeChange = remember(activationViewModel) { activationViewModel::onCodeChange },
        onActivate = remember(activationViewModel) { { activationViewModel.activate() } }
    )
}

@Composable
private fun HomeDashboard(
    state: HomeDashboardState,
    livePlayerController: SharedPlayerController,
    onOpenMovies: () -> Unit,
    onOpenSeries: () -> Unit,
    onTriggerBackgroundSync: () -> Unit,
    onOpenLiveTv: (Boolean) -> Unit,
    onOpenSearch: () -> Unit,
    onOpenAccount: () -> Unit,
    onOpenSettings: () -> Unit,
    onExitApp: () -> Unit
) {
    HomeScreen(
        state = state,
        livePlayerController = livePlayerController,
        onOpenMovies = onOpenMovies,
        onOpenSeries = onOpenSeries,
        onTriggerBackgroundSync = onTriggerBackgroundSync,
        onOpenLiveTv = onOpenLiveTv,
        onOpenAccount = onOpenAccount,
        onOpenSettings = onOpenSettings,
        onOpenSearch = onOpenSearch,
        onExitApp = onExitApp
    )
}
