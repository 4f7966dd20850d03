/*
 * Maps the viewer profile to a kids flag and passes it to EPG cache warming.
 */
package com.lornerel.tv.ui.livetv

import com.lornerel.tv.profile.ViewerProfile

internal suspend fun LiveTvViewModel.warmEpgForProfile(profile: ViewerProfile) {
    val isKids = profile == ViewerProfile.Kids
    warmEpgCacheIfNeeded(isKids)
}
