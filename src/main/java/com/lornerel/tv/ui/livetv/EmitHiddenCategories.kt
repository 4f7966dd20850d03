/*
 * Forwards the hidden live TV category entities for a profile, as the hidden-categories repository
 * emits them, until that flow completes.
 */
package com.lornerel.tv.ui.livetv

import com.lornerel.data.model.ContentType
import com.lornerel.data.model.HiddenCategoryEntity
import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Kids maps to "Kids"; all other profiles map to "Me".
 */
internal suspend fun FlowCollector<List<HiddenCategoryEntity>>.emitHiddenCategories(
    viewModel: LiveTvViewModel,
    profile: ViewerProfile,
) = emitAll(
    flow =
        viewModel.hiddenCategoriesRepo.observeHiddenCategories(
            profileKey = if (profile == ViewerProfile.Kids) "Kids" else "Me",
            contentType = ContentType.LIVE_TV,
        ),
)
