/*
 * Streams the hidden movie category ids for the viewer's profile into the given collector.
 */
package com.lornerel.tv.ui.movies

import com.lornerel.data.model.ContentType
import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private suspend fun <T> MoviesViewModel.emitHiddenCategoryIds(
    collector: FlowCollector<T>,
    profile: ViewerProfile,
) {
    // Any profile other than Kids uses the same "Me" hidden set.
    val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
    // emitAll forwards each repository emission and returns only when that flow completes.
    collector.emitAll(hiddenCategoriesRepo.observeHiddenCategoryIds(
        profileName,
        ContentType.MOVIES,
    ))
}
