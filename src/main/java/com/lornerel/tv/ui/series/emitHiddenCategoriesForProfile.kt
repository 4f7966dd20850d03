/*
 * Relays the repository's observed hidden series categories for the active profile into a view
 * model collector.
 */
package com.lornerel.tv.ui.series

import com.lornerel.data.model.ContentType
import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/** Propaga categorias ocultas para o perfil ativo. */
internal suspend fun SeriesViewModel.emitHiddenCategoriesForProfile(
    collector: FlowCollector<Any?>,
    profile: ViewerProfile,
) {
    // emitAll suspends and forwards each emission until that flow completes; every non-Kids
    // profile shares "Me".
    collector.emitAll(hiddenCategoriesRepo.observeHiddenCategories(
        if (profile == ViewerProfile.Kids) "Kids" else "Me", ContentType.SERIES,
    ))
}
