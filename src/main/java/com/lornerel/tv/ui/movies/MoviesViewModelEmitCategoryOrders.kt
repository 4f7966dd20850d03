/*
 * Streams the saved movie category order for the viewer's profile into the given collector.
 */
package com.lornerel.tv.ui.movies

import com.lornerel.data.model.ContentType
import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private suspend fun <T> MoviesViewModel.emitCategoryOrders(
    collector: FlowCollector<T>,
    profile: ViewerProfile,
) {
    // Only the Kids profile reads "Kids" orders; every other profile shares the "Me" orders.
    val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
    // emitAll forwards each repository emission and suspends until that flow ends.
    collector.emitAll(categoryOrderRepo.observeOrders(
        profileName,
        ContentType.MOVIES,
    ))
}
