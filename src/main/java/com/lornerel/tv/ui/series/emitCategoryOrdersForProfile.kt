package com.lornerel.tv.ui.series

import com.lornerel.data.model.ContentType
import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Emite as ordens das categorias de séries para o perfil ativo.
 */
internal suspend fun SeriesViewModel.emitCategoryOrdersForProfile(
    collector: FlowCollector<Any?>,
    profile: ViewerProfile,
) {
    // emitAll suspends until the repository flow completes, so this call returns only when that
    // flow ends.
    collector.emitAll(categoryOrderRepo.observeOrders(
        if (profile == ViewerProfile.Kids) "Kids" else "Me",
        ContentType.SERIES,
    ))
}
