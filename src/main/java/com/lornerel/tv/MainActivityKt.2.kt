package com.lornerel.tv

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lornerel.data.model.ChannelEntity
import com.lornerel.data.model.MovieEntity
import com.lornerel.data.model.SeriesEntity
import com.lornerel.tv.profile.ViewerProfile
import com.lornerel.tv.security.ActivationInfo
import com.lornerel.tv.ui.account.AccountScreen
import com.lornerel.tv.ui.search.SearchScreen
import com.lornerel.tv.ui.search.SearchViewModel
import com.lornerel.tv.ui.settings.AllowedContentScreen
import com.lornerel.tv.ui.settings.SettingsScreen

private fun readExitConfirmation(state: MutableState<Boolean>): Boolean = state.value

private fun writeExitConfirmation(
    state: MutableState<Boolean>,
    confirmed: Boolean,
) {
    state.value = confirmed
}

/** Der erste Zurueck-Druck setzt nur die Bestaetigung; erst der zweite ruft onBack auf. */
private fun seriesBackPress(
    onBack: () -> Unit,
    showExitConfirmation: MutableState<Boolean>,
) {
    // Nothing here resets the flag, so once it is true every later press calls onBack until other
    // code clears it.
    if (readExitConfirmation(showExitConfirmation)) {
        onBack()
    } else {
        writeExitConfirmation(showExitConfirmation, true)
    }
}

@Composable
private fun SearchRoute(
    appContainer: AppContainer,
    onChannelClick: (ChannelEntity) -> Unit,
    onMovieClick: (MovieEntity) -> Unit,
    onSeriesClick: (SeriesEntity) -> Unit,
    onBack: () -> Unit,
) {
    // System back is handled here while the route is composed, and the screen's own back action
    // gets the same callback.
    BackHandler(onBack = onBack)

    val viewModel: SearchViewModel = viewModel(
        factory = remember(appContainer) {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // Any other requested class throws IllegalArgumentException, so the unchecked
                    // cast below only ever returns a SearchViewModel.
                    require(modelClass.isAssignableFrom(SearchViewModel::class.java)) {
                        "Unknown ViewModel class ${modelClass.name}"
                    }
                    return SearchViewModel(
                        appContainer.database.channelDao(),
                        appContainer.database.movieDao(),
                        appContainer.database.seriesDao(),
                        appContainer.database.categoryDao(),
                        appContainer.profileStore,
                    ) as T
                }
            }
        },
    )
    // Each new state value recomposes the screen.
    val state by viewModel.state.collectAsState()

    SearchScreen(
        state = state,
        onQueryChange = viewModel::updateQuery,
        onSearch = viewModel::executeSearch,
        onChannelClick = onChannelClick,
        onMovieClick = onMovieClick,
        onSeriesClick = onSeriesClick,
        onBack = onBack,
    )
}

@Composable
private fun SettingsRoute(
    onBack: () -> Unit,
    onNavigateToAllowedContent: () -> Unit,
    onCheckForUpdates: () -> Unit = {},
) {
    BackHandler(onBack = onBack)

    SettingsScreen(
        onBack = onBack,
        onNavigateToAllowedContent = onNavigateToAllowedContent,
        onCheckForUpdates = onCheckForUpdates,
    )
}

@Composable
private fun AllowedContentRoute(
    appContainer: AppContainer,
    onBack: () -> Unit,
) {
    BackHandler(onBack = onBack)

    AllowedContentScreen(
        categoryDao = appContainer.database.categoryDao(),
        onBack = onBack,
    )
}

@Composable
private fun AccountRoute(
    activationInfo: ActivationInfo,
    deviceId: String,
    currentProfile: ViewerProfile,
    onSwitchProfile: () -> Unit,
    onBack: () -> Unit,
) {
    BackHandler(onBack = onBack)

    AccountScreen(
        activationInfo = activationInfo,
        deviceId = deviceId,
        currentProfile = currentProfile,
        onSwitchProfile = onSwitchProfile,
        onBack = onBack,
    )
}
