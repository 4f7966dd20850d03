package com.lornerel.tv.ui.series

import com.lornerel.data.model.ContentType
import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/** Propaga os IDs das categorias de séries ocultadas no perfil ativo. */
internal suspend fun SeriesViewModel.emitHiddenCategoryIdsForProfile(
    collector: FlowCollector<Any?>,
    profile: ViewerProfile,
) {
    // Only Kids has its own key. Every other profile reads the rows stored under "Me", so those
    // profiles share one set of hidden IDs.
    val profileId = if (profile == ViewerProfile.Kids) "Kids" else "Me"
    collector.emitAll(hiddenCategoriesRepo.observeHiddenCategoryIds(profileId, ContentType.SERIES))
}
