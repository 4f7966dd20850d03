/*
 * Forwards each live TV category order map the order repository emits for a profile, suspending
 * until that flow completes.
 */
package com.lornerel.tv.ui.livetv

import com.lornerel.data.model.ContentType
import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * The key is "Kids" only for the Kids profile, otherwise "Me".
 */
internal suspend fun FlowCollector<Map<String, Long>>.emitCategoryOrders(
    viewModel: LiveTvViewModel,
    profile: ViewerProfile,
) = emitAll(
    flow =
        viewModel.categoryOrderRepo.observeOrders(
            profileKey = if (profile == ViewerProfile.Kids) "Kids" else "Me",
            contentType = ContentType.LIVE_TV,
        ),
)
