/*
 * Forwards the set of hidden live TV category ids for a profile, the id-only counterpart of
 * emitHiddenCategories.
 */
package com.lornerel.tv.ui.livetv

import com.lornerel.data.model.ContentType
import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * It uses the same "Kids"/"Me" profile keys as the other emit helpers.
 */
internal suspend fun FlowCollector<Set<String>>.emitHiddenCategoryIds(
    viewModel: LiveTvViewModel,
    profile: ViewerProfile,
) = emitAll(
    flow =
        viewModel.hiddenCategoriesRepo.observeHiddenCategoryIds(
            profileKey = if (profile == ViewerProfile.Kids) "Kids" else "Me",
            contentType = ContentType.LIVE_TV,
        ),
)
