package com.lornerel.tv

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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornerel.data.model.ChannelEntity
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.player.SharedPlayerController
import com.lornerel.tv.ui.livetv.LiveTvScreen
import com.lornerel.tv.ui.livetv.LiveTvViewModel
import com.lornerel.tv.ui.theme.LorneRelColors
import kotlinx.coroutines.delay

/**
 * The live TV route composable.
 * It wires the live TV view model, the exit-confirmation state, the full-screen state,
 * the initial channel autoplay, and the exit hint overlay.
 */
@Composable
private fun LiveTvRoute(
    appContainer: AppContainer,
    livePlayerController: SharedPlayerController,
    startInFullScreen: Boolean,
    initialChannel: ChannelEntity? = null,
    onConsumeInitialChannel: () -> Unit = {},
    onBack: () -> Unit,
) {
    var showExitConfirmation by remember { mutableStateOf(false) }

    // Keyed on the flag, so each Back that sets it starts a fresh 3000 ms timer. When the timer
    // hides the hint, the next Back only shows the hint again.
    LaunchedEffect(showExitConfirmation) {
        if (showExitConfirmation) {
            delay(3000)
            showExitConfirmation = false
        }
    }

    // Remembered per appContainer so every recomposition hands viewModel() the same factory.
    val factory = remember(appContainer) {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                if (modelClass.isAssignableFrom(LiveTvViewModel::class.java)) {
                    return LiveTvViewModel(
                        liveTvRepository = appContainer.liveTvRepository,
                        favoritesRepository = appContainer.favoritesRepository,
                        hiddenCategoriesRepository = appContainer.hiddenCategoriesRepository,
                        categoryOrderRepository = appContainer.categoryOrderRepository,
                        liveTvPrefs = appContainer.liveTvPrefs,
                        profileStore = appContainer.profileStore,
                    ) as T
                }
                // Any class other than LiveTvViewModel is rejected.
                throw IllegalArgumentException("Unknown ViewModel class ${modelClass.name}")
            }
        }
    }
    val liveTvViewModel: LiveTvViewModel = viewModel(factory = factory)
    // A local copy lets onFullScreenConsumed clear the full-screen request without the caller
    // changing its argument. Each new startInFullScreen value overwrites the copy.
    var startFullScreenState by remember { mutableStateOf(startInFullScreen) }
    LaunchedEffect(startInFullScreen) { startFullScreenState = startInFullScreen }
    // Keyed on the channel id, so a new object with the same id does not autoplay again. Clearing
    // the channel to null re-runs this effect, but the null check makes that run do nothing.
    LaunchedEffect(initialChannel?.id) {
        initialChannel?.let {
            liveTvViewModel.requestAutoplay(it)
            onConsumeInitialChannel()
        }
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        LiveTvScreen(
            viewModel = liveTvViewModel,
            livePlayerController = livePlayerController,
            startInFullScreen = startFullScreenState,
            onFullScreenConsumed = { startFullScreenState = false },
            onBack = {
                if (showExitConfirmation) {
                    // A second Back within the 3000 ms window leaves the screen.
                    onBack()
                } else {
                    showExitConfirmation = true
                }
            },
        )

        // Declared after LiveTvScreen in the same Box, so the hint draws on top of it.
        if (showExitConfirmation) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.BottomCenter,
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(LorneRelColors.MidnightPlum.copy(alpha = 0.95f))
                        .padding(vertical = 24.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    TvText(
                        text = "Press Back again to return to home",
                        color = Color.White,
                        style = TvMaterialTheme.typography.headlineSmall,
                    )
                }
            }
        }
    }
}
