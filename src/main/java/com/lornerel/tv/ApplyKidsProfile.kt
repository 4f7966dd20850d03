package com.lornerel.tv

import androidx.compose.runtime.MutableState

import com.lornerel.data.KidsPrefs
import com.lornerel.tv.profile.ContentFilterType
import com.lornerel.tv.profile.ViewerProfile

/**
 * Applies the selected profile and navigates to Home.
 *
 * - Kids: loads the allowed categories from [KidsPrefs] and applies them as filters
 *   before selecting the profile.
 * - Any other profile: clears the Kids filters.
 */
suspend fun applyKidsProfile(
    profileToActivate: ViewerProfile,
    kidsPrefs: KidsPrefs,
    container: AppContainer,
    destination: MutableState<AppDestination?>
) {
    if (profileToActivate == ViewerProfile.Kids) {
        val liveTvIds = kidsPrefs.getAllowedLiveTvCategoriesOnce()
        val movieIds = kidsPrefs.getAllowedMoviesCategoriesOnce()
        val seriesIds = kidsPrefs.getAllowedSeriesCategoriesOnce()
        // All three category filters are stored before the Kids profile is selected, so none is
        // missing once Kids is active.
        container.profileStore.setKidsCategories(ContentFilterType.LiveTv, liveTvIds)
        container.profileStore.setKidsCategories(ContentFilterType.Movies, movieIds)
        container.profileStore.setKidsCategories(ContentFilterType.Series, seriesIds)
        container.profileStore.selectProfile(profileToActivate)
        destination.value = AppDestination.Home
    } else {
        // Any non-Kids profile clears all three filter types, so Kids restrictions do not carry
        // over into the selected profile.
        container.profileStore.clearKidsCategories(ContentFilterType.LiveTv)
        container.profileStore.clearKidsCategories(ContentFilterType.Movies)
        container.profileStore.clearKidsCategories(ContentFilterType.Series)
        container.profileStore.selectProfile(profileToActivate)
        destination.value = AppDestination.Home
    }
}
