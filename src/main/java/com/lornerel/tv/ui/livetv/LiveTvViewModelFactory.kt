/*
 * Builds a LiveTvViewModel from the AppContainer's repositories, prefs and profile store, plus the
 * profile name and allowed category ids it was given.
 */
package com.lornerel.tv.ui.livetv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.lornerel.tv.AppContainer

class LiveTvViewModelFactory(
    private val appContainer: AppContainer,
    private val profileName: String,
    private val allowedCategoryIds: Set<String>,
) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored, so any requested type gets a LiveTvViewModel cast to T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        LiveTvViewModel(
            appContainer.liveTvRepository,
            appContainer.favoritesRepository,
            appContainer.hiddenCategoriesRepository,
            appContainer.categoryOrderRepository,
            appContainer.liveTvPrefs,
            appContainer.profileStore,
            profileName,
            allowedCategoryIds,
        ) as T
}
