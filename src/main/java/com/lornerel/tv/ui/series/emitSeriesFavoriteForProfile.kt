package com.lornerel.tv.ui.series

import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/** Emite `true` se a série [seriesId] é favorita para o perfil. */
internal suspend fun SeriesViewModel.emitSeriesFavoriteForProfile(
    collector: FlowCollector<Any?>,
    profile: ViewerProfile,
    seriesId: String,
) {
    // The content type is passed as the literal "series", not ContentType.SERIES as in the
    // hidden-category calls.
    collector.emitAll(favoritesRepo.isFavoriteForProfileFlow(
        if (profile == ViewerProfile.Kids) "Kids" else "Me",
        "series", seriesId,
    ))
}
