/*
 * Streams whether one movie category, named by server id, is hidden for a profile, relaying each
 * repository emission.
 */
package com.lornerel.tv.ui.movies

import com.lornerel.data.model.ContentType
import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun MoviesViewModel.isCategoryHiddenFlatMap(collector: FlowCollector<Any?>, profile: ViewerProfile, categoryServerId: String) {
    // Any profile but Kids resolves to Me.
    val profileKey: String = if (profile == ViewerProfile.Kids) "Kids" else "Me"
    collector.emitAll(hiddenCategoriesRepo.isCategoryHidden(profileKey, ContentType.MOVIES, categoryServerId))
}
