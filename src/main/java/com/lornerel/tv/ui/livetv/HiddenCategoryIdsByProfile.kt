/*
 * Maps the viewer profile to "Kids" or "Me" and forwards the ids of live TV categories hidden for
 * that profile, so every non-Kids profile shares one set.
 */
package com.lornerel.tv.ui.livetv

import com.lornerel.data.model.ContentType
import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private suspend fun LiveTvViewModel.hiddenCategoryIdsByProfile(collector: FlowCollector<Any?>, value: Any?) {
    val profile = value as ViewerProfile
    val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
    collector.emitAll(hiddenCategoriesRepo.observeHiddenCategoryIds(profileName, ContentType.LIVE_TV))
}
