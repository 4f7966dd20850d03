package com.lornerel.tv.profile

import com.lornerel.data.model.ContentType
import com.lornerel.data.repo.HiddenCategoriesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The profile in use for this run of the app and the category filters that come with it.
 *
 * The Kids filters are set from KidsPrefs when the Kids profile is chosen (applyKidsProfile) and
 * cleared for the others; the view models only apply them while Kids is selected.
 */
class ProfileStore(private val hiddenCategoriesRepository: HiddenCategoriesRepository) {
    private val _selectedProfile = MutableStateFlow(ViewerProfile.Adults)
    val selectedProfile: StateFlow<ViewerProfile> = _selectedProfile.asStateFlow()

    private val kidsFilters = ContentFilterType.values().associateWith { MutableStateFlow(emptySet<String>()) }

    fun selectProfile(profile: ViewerProfile) {
        _selectedProfile.value = profile
    }

    /** Allowed server category ids of [type] for the Kids profile. */
    fun setKidsCategories(type: ContentFilterType, categoryIds: Set<String>) {
        kidsFilters.getValue(type).value = categoryIds
    }

    fun clearKidsCategories(type: ContentFilterType) {
        kidsFilters.getValue(type).value = emptySet()
    }

    fun kidsCategories(type: ContentFilterType): StateFlow<Set<String>> = kidsFilters.getValue(type).asStateFlow()

    /** Server ids of the categories [profileKey] has hidden for [type]. */
    fun hiddenCategories(profileKey: String, type: ContentType): Flow<Set<String>> =
        hiddenCategoriesRepository.observeHiddenCategoryIds(profileKey, type)
}
