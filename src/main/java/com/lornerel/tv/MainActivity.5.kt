package com.lornerel.tv

import android.os.Build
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornerel.data.model.SeriesEntity
import com.lornerel.tv.security.ActivationInfo
import com.lornerel.tv.ui.components.TvMaterialTheme
import com.lornerel.tv.ui.components.TvText
import com.lornerel.tv.ui.series.SeriesScreen
import com.lornerel.tv.ui.series.SeriesViewModel
import com.lornerel.tv.ui.theme.LorneRelColors
import kotlinx.coroutines.delay

@Composable
private fun SeriesRoute(
    appContainer: AppContainer,
    activationInfo: ActivationInfo,
    initialSeries: SeriesEntity? = null,
    onConsumeInitialSeries: () -> Unit = {},
    onBack: () -> Unit
) {
    var showExitConfirmation by remember { mutableStateOf(false) }
    // Keyed on the flag, so each time the prompt appears it hides itself after 3000 ms, and a
    // second Back only leaves within that window. Clearing the flag restarts the effect, which
    // then does nothing.
    LaunchedEffect(showExitConfirmation) {
        if (showExitConfirmation) { delay(3000L); showExitConfirmation = false }
    }
    // First press shows the prompt, a second press while it is shown leaves the route.
    BackHandler {
        if (showExitConfirmation) {
            onBack()
        } else {
            showExitConfirmation = true
        }
    }

    val viewModel: SeriesViewModel = viewModel(
        factory = remember(appContainer) {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    if (modelClass.isAssignableFrom(SeriesViewModel::class.java)) {
                        return SeriesViewModel(
                            repository = appContainer.seriesRepository,
                            favoritesRepository = appContainer.favoritesRepository,
                            hiddenCategoriesRepository = appContainer.hiddenCategoriesRepository,
                            categoryOrderRepository = appContainer.categoryOrderRepository,
                            profileStore = appContainer.profileStore,
                            settingsPrefs = appContainer.settingsPrefs
                        ) as T
                    }
                    // Only SeriesViewModel is supported; any other requested class fails here.
                    throw IllegalArgumentException("Unknown ViewModel class ${modelClass.name}")
                }
            }
        }
    )
    val context = LocalContext.current

    LaunchedEffect(activationInfo.code, activationInfo.stbId) {
        val code = activationInfo.code.orEmpty()
        // The fallback id is looked up only when the effect runs, which is when the code or stbId
        // changes.
        val stbId = activationInfo.stbId ?: resolveActivationIdentifier(context)
        val deviceModel = Build.MODEL ?: "AndroidTV"
        // A null code becomes empty and is skipped, as is a blank id, so the view model is only
        // given a context when both values are present.
        if (code.isNotBlank() && stbId.isNotBlank()) {
            viewModel.setStbContext(code, stbId, deviceModel)
        }
    }

    // Keyed on the id, so each distinct initial series is consumed once. The same value is still
    // passed to SeriesScreen in this composition.
    LaunchedEffect(initialSeries?.id) {
        if (initialSeries != null) {
            onConsumeInitialSeries()
        }
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        SeriesScreen(
            viewModel,
            { },
            { },
            { },
            { },
            initialSeries
        )

        // Declared after SeriesScreen so the prompt is drawn on top of it.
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
                        color = Color.White,
                        style = TvMaterialTheme.typography.headlineSmall
                    )
                }
            }
        }
    }
}
