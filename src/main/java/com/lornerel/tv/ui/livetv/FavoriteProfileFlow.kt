/*
 * Gives a flow of whether a live channel is a favorite under the current profile's name.
 */
package com.lornerel.tv.ui.livetv

import com.lornerel.tv.profile.ViewerProfile

import kotlinx.coroutines.flow.Flow

/** Favorites flow scoped to the given profile. */
internal fun LiveTvViewModel.favoriteFlowForProfile(
    profile: ViewerProfile,
    channelId: String
): Flow<Boolean> {
    // Every profile other than Kids shares the "Me" favorites list.
    val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
    return favoritesRepo.isFavoriteForProfileFlow(profileName, "live", channelId)
}
