/*
 * Relays the favorite-movie flow for a viewer profile into the collector until that flow ends.
 */
package com.lornerel.tv.ui.movies

import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun MoviesViewModel.favoriteMoviesFlatMap(collector: FlowCollector<Any?>, profile: ViewerProfile) {
    // Every non-Kids profile maps to Me.
    val profileKey: String = if (profile == ViewerProfile.Kids) "Kids" else "Me"
    collector.emitAll(favoritesRepo.getFavoriteMoviesForProfile(profileKey))
}
