/*
 * Relays the repository's hidden flag for one series category into a view model collector, keyed
 * by profile.
 */
package com.lornerel.tv.ui.series

import com.lornerel.data.model.ContentType
import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/** Emite `true` se a categoria [categoryServerId] está oculta no perfil. */
internal suspend fun SeriesViewModel.emitCategoryHiddenForProfile(
    collector: FlowCollector<Any?>,
    profile: ViewerProfile,
    categoryServerId: String,
) {
    // Kids maps to the profile id "Kids"; any other profile maps to "Me".
    collector.emitAll(hiddenCategoriesRepo.isCategoryHidden(
        if (profile == ViewerProfile.Kids) "Kids" else "Me", ContentType.SERIES, categoryServerId,
    ))
}
