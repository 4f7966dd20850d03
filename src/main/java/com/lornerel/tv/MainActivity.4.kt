package com.lornerel.tv

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornerel.data.model.MovieEntity
import com.lornerel.tv.security.ActivationInfo
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.movies.MoviesScreen
import com.lornerel.tv.ui.movies.MoviesViewModel
import com.lornerel.tv.ui.theme.LorneRelColors

// Movies route: a Back press first shows an exit prompt, a second one within
// three seconds leaves the screen.
@Composable
private fun MoviesRoute(
    appContainer: AppContainer,
    activationInfo: ActivationInfo,
    initialMovie: MovieEntity? = null,
    onConsumeInitialMovie: () -> Unit = {},
    onBack: () -> Unit,
) {
    var showExitConfirmation by remember { mutableStateOf(false) }
    // The factory is remembered per container so viewModel() gets a stable instance. It is only
    // consulted when no MoviesViewModel exists yet in the owner's store.
    val viewModelFactory = remember(appContainer) {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass.isAssignableFrom(MoviesViewModel::class.java)) {
                    return MoviesViewModel(
                        appContainer.moviesRepository,
                        appContainer.favoritesRepository,
                        appContainer.hiddenCategoriesRepository,
                        appContainer.categoryOrderRepository,
                        appContainer.profileStore,
                        appContainer.settingsPrefs,
                    ) as T
                }
                // Any class other than MoviesViewModel (or its supertypes) is rejected here.
                throw IllegalArgumentException("Unknown ViewModel class ${modelClass.name}")
            }
        }
    }
    val moviesViewModel: MoviesViewModel = viewModel(factory = viewModelFactory)
    val context = LocalContext.current
    // This reruns only when the code or stbId changes, not on recomposition.
    LaunchedEffect(activationInfo.code, activationInfo.stbId) {
        // A null code becomes empty, so the blank check below skips the call.
        val stbCode = activationInfo.code.orEmpty()
        val deviceIdentifier = activationInfo.stbId ?: resolveActivationIdentifier(context)
        // Build.MODEL is a platform field, so the fallback covers a null value.
        val model = android.os.Build.MODEL ?: "AndroidTV"
        // Only pass the device context on once both code and identifier are known
        if (stbCode.isNotBlank() && deviceIdentifier.isNotBlank()) {
            moviesViewModel.setStbContext(
                stbCode = stbCode,
                deviceIdentifier = deviceIdentifier,
                model = model,
            )
        }
    }

    // Report the initial movie as consumed once it has been handed to the screen
    LaunchedEffect(initialMovie?.id) {
        // Keyed on the id, so a different movie triggers this again. A null movie never reports
        // consumption.
        if (initialMovie != null) {
            onConsumeInitialMovie()
        }
    }

    // Manage exit confirmation timer
    LaunchedEffect(showExitConfirmation) {
        if (showExitConfirmation) {
            // The effect is keyed on the flag, so each time the prompt appears a fresh
            // three-second timer starts. Leaving the composition or clearing the flag cancels the
            // pending reset.
            kotlinx.coroutines.delay(3000)
            showExitConfirmation = false
        }
    }

    // Custom Back press handling
    BackHandler(enabled = true) {
        // A press while the prompt is visible leaves, and a press after it has timed out only
        // shows it again.
        if (showExitConfirmation) {
            onBack()
        } else {
            showExitConfirmation = true
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        MoviesScreen(
            viewModel = moviesViewModel,
            onSeriesSelected = {},
            onAddCategoryRequested = {},
            onAccountRequested = {},
            onSettingsRequested = {},
            initialMovie = initialMovie,
        )

        // Drawn after MoviesScreen, so the prompt overlays the screen's bottom edge.
        if (showExitConfirmation) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.BottomCenter
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(LorneRelColors.MidnightPlum.copy(alpha = 0.95f))
                        .padding(vertical = 24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    TvText(
                        text = "Press Back again to return to home",
                        style = TvMaterialTheme.typography.headlineSmall,
                        color = androidx.compose.ui.graphics.Color.White,
                    )
                }
            }
        }
    }
}
