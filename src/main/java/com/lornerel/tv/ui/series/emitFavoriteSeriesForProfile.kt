package com.lornerel.tv.ui.series

import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Emite a lista de séries favoritas do perfil ativo.
 */
internal suspend fun SeriesViewModel.emitFavoriteSeriesForProfile(
    collector: FlowCollector<Any?>,
    profile: ViewerProfile,
) {
    // Every profile other than Kids reads the favorites stored under "Me".
    collector.emitAll(favoritesRepo.getFavoriteSeriesForProfile(
        if (profile == ViewerProfile.Kids) "Kids" else "Me",
    ))
}
