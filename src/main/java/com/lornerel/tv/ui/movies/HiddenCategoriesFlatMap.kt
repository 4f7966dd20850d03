/*
 * Forwards the hidden-category flow for movies under a viewer profile into the collector,
 * suspending until that source flow completes.
 */
package com.lornerel.tv.ui.movies

import com.lornerel.data.model.ContentType
import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun MoviesViewModel.hiddenCategoriesFlatMap(collector: FlowCollector<Any?>, profile: ViewerProfile) {
    // Non-Kids profiles share the Me key.
    val profileKey: String = if (profile == ViewerProfile.Kids) "Kids" else "Me"
    collector.emitAll(hiddenCategoriesRepo.observeHiddenCategories(profileKey, ContentType.MOVIES))
}
