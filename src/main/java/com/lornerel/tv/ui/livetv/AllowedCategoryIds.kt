package com.lornerel.tv.ui.livetv

import com.lornerel.tv.AppContainer

/** Fetches allowed live TV category IDs for kids mode. */
internal suspend fun fetchAllowedCategoryIds(appContainer: AppContainer): Set<String> =
    appContainer.kidsPrefs.getAllowedLiveTvCategoriesOnce()
