/*
 * Streams whether one live TV category is hidden for a profile, forwarding every value the
 * hidden-categories repository emits until that flow completes.
 */
package com.lornerel.tv.ui.livetv

import com.lornerel.data.model.ContentType
import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * The Kids profile maps to key "Kids"; every other profile shares "Me".
 */
internal suspend fun FlowCollector<Boolean>.emitCategoryHidden(
    viewModel: LiveTvViewModel,
    profile: ViewerProfile,
    categoryServerId: String,
) = emitAll(
    flow =
        viewModel.hiddenCategoriesRepo.isCategoryHidden(
            profileKey = if (profile == ViewerProfile.Kids) "Kids" else "Me",
            contentType = ContentType.LIVE_TV,
            categoryId = categoryServerId,
        ),
)
