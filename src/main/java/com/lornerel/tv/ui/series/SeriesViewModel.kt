/*
 * Builds the state for the series browse screen: visible categories, the selected category's
 * series, per-category counts, remote search results, grid size, paging, and cached seasons and
 * episodes. The category list combines the repository's categories with the profile's kids
 * allow-list, hidden set and custom order, then puts the virtual Favorites and Recently Viewed
 * entries first. Building that list also repairs the selection, and the selection drives
 * seriesFlow and ui. Sort option and grid columns start from defaults, follow the saved settings
 * and are written back when the user changes them. Most per-profile writes use the key "Kids" or
 * "Me".
 */
package com.lornerel.tv.ui.series

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornerel.data.model.CategoryEntity
import com.lornerel.data.model.ContentType
import com.lornerel.data.model.EpisodeEntity
import com.lornerel.data.model.HiddenCategoryEntity
import com.lornerel.data.model.SeriesEntity
import com.lornerel.data.repo.CategoryOrderRepository
import com.lornerel.data.repo.FavoritesRepository
import com.lornerel.data.repo.HiddenCategoriesRepository
import com.lornerel.data.repo.SeriesRepository
import com.lornerel.tv.profile.ContentFilterType
import com.lornerel.tv.profile.ProfileStore
import com.lornerel.tv.profile.ViewerProfile
import kotlin.math.max
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn

/** Virtual browse category — favorites (negative id vs real categories). */
const val FAVORITES_SERIES_CATEGORY_ID: Int = -1

/**
 * This is the column count until the saved setting arrives; with three rows it gives 18 items per
 * page.
 */
const val DEFAULT_SERIES_GRID_COLUMNS: Int = 6

/** Virtual browse category — recently viewed series (negative id vs real categories). */
const val RECENTLY_VIEWED_SERIES_CATEGORY_ID: Int = -2

/**
 * Items per page are grid columns times this value.
 */
private const val SERIES_ROWS_PER_PAGE = 3

/**
 * Only the Kids profile is restricted. A null allow-list keeps every category and an empty one
 * keeps none; otherwise a category stays when its server category_id is in the set. Example: Kids
 * with {"12"} keeps only the category whose category_id is "12".
 */
internal fun filterSeriesCategories(
    categories: List<CategoryEntity>,
    profile: ViewerProfile,
    allowed: Set<String>?,
): List<CategoryEntity> =
    if (profile != ViewerProfile.Kids) {
        categories
    } else if (allowed == null) {
        categories
    } else if (allowed.isEmpty()) {
        emptyList()
    } else {
        categories.filter { cat -> allowed.contains(cat.category_id) }
    }

/**
 * Orders series for display: BY_ORDER follows the given categories' order, then the provider's
 * order within a category (series of unlisted categories last); the others by name, by rating
 * (highest first) or by newest id.
 */
internal fun List<SeriesEntity>.sortedForSeries(
    categories: List<CategoryEntity>,
    option: SeriesSortOption,
): List<SeriesEntity> = when (option) {
    // Series whose category is not in the list sort after all listed ones through Int.MAX_VALUE.
    // searchSeries passes an empty list, so every position ties there and the second comparator
    // alone sets the order.
    SeriesSortOption.BY_ORDER -> {
        val position = categories.withIndex().associate { (index, category) -> category.id to index }
        sortedWith(compareBy<SeriesEntity> { position[it.category_id] ?: Int.MAX_VALUE }.then(SeriesOrderComparator()))
    }
    SeriesSortOption.BY_NAME -> sortedWith(SeriesNameComparator())
    // A null or non-numeric rating counts as -1.0, so it lands after any parseable rating,
    // including "0".
    SeriesSortOption.BY_RATING -> sortedByDescending { it.rating?.toDoubleOrNull() ?: -1.0 }
    // A series_id that does not parse counts as 0 and falls after positive ids; "120" comes before
    // "98" because the comparison is numeric.
    SeriesSortOption.BY_DATE -> sortedByDescending { it.series_id.toLongOrNull() ?: 0L }
}

/**
 * The opt-in is needed because flatMapLatest is experimental in kotlinx.coroutines.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class SeriesViewModel(
    repository: SeriesRepository,
    favoritesRepository: FavoritesRepository,
    hiddenCategoriesRepository: HiddenCategoriesRepository,
    categoryOrderRepository: CategoryOrderRepository,
    private val profileStore: ProfileStore,
    private val settingsPrefs: com.lornerel.data.SettingsPrefs
) : ViewModel() {
    /**
     * These are internal so the package's extension helpers, such as emitSeriesForSelection and
     * recordEpisodeProgress, can reach the repositories.
     */
    internal val repo = repository
    internal val favoritesRepo = favoritesRepository
    internal val hiddenCategoriesRepo = hiddenCategoriesRepository
    internal val categoryOrderRepo = categoryOrderRepository
    /**
     * This holds a local category id. It stays null until ensureCategorySelection sets the first
     * entry of the category list, which is Favorites (-1) whenever categoriesFlow builds the list.
     */
    private val selectedCategory = MutableStateFlow<Int?>(null)

    // Series sort option
    private val _seriesSortOption = MutableStateFlow(SeriesSortOption.BY_ORDER)
    val seriesSortOption: StateFlow<SeriesSortOption> = _seriesSortOption.asStateFlow()

    // Global search results
    private val _searchResults = MutableStateFlow<List<SeriesEntity>>(emptyList())
    val searchResults: StateFlow<List<SeriesEntity>> = _searchResults.asStateFlow()

    // Search-specific loading state (separate from catalog loading)
    private val _searchLoading = MutableStateFlow(false)
    val searchLoading: StateFlow<Boolean> = _searchLoading.asStateFlow()

    private val _gridColumns = MutableStateFlow(DEFAULT_SERIES_GRID_COLUMNS)
    /**
     * setGridColumns keeps this within 4..8, but the value copied from settings in init is not
     * clamped.
     */
    val gridColumns: StateFlow<Int> = _gridColumns.asStateFlow()

    // Pagination state
    private val _currentPage = MutableStateFlow(0)
    /**
     * This is a zero-based page index; totalPages stays at least 1 after updateTotalPages.
     */
    val currentPage: StateFlow<Int> = _currentPage.asStateFlow()

    private val _totalPages = MutableStateFlow(1)
    val totalPages: StateFlow<Int> = _totalPages.asStateFlow()

    // Pagination logic
    val hasMorePages: StateFlow<Boolean> = combine(
        _currentPage, _totalPages
    ) { currentPage, totalPages -> currentPage < totalPages - 1 }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * True from page index 1 on. Like hasMorePages, it starts false and stops its upstream five
     * seconds after the last subscriber leaves.
     */
    val hasPreviousPages: StateFlow<Boolean> = _currentPage.map { currentPage -> currentPage > 0 }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    // Pagination helper
    fun getItemsPerPage(): Int = _gridColumns.value * SERIES_ROWS_PER_PAGE
    
    /**
     * These device values are passed to searchSeriesRemote and ensureEpisodesForSeries and are
     * read at call time, so setStbContext must run first for them to take effect.
     */
    private var stbCode = ""
    private var stbIdentifier = ""
    private var stbModel = ""

    fun setStbContext(code: String, identifier: String, model: String) {
        stbCode = code
        stbIdentifier = identifier
        stbModel = model
    }

    /**
     * Recomputes when the categories, the profile, the kids allow-list, the hidden set or the
     * saved order changes. The Admin profile gets an empty hidden set; other profiles use the
     * hidden set stored under profile.key. shareIn with replay 1 lets categoryCountsFlow,
     * allSeriesFlow and ui share one upstream and receive the latest list.
     */
    private val categoriesFlow = combine(
        repo.seriesCategories(),
        profileStore.selectedProfile,
        profileStore.kidsCategories(ContentFilterType.Series),
        profileStore.selectedProfile.flatMapLatest { profile ->
            if (profile == ViewerProfile.Admin) {
                kotlinx.coroutines.flow.flowOf(emptySet<String>())
            } else {
                profileStore.hiddenCategories(profile.key, ContentType.SERIES)
            }
        },
        profileStore.selectedProfile.flatMapLatest { profile ->
            categoryOrderRepo.observeOrders(profile.key, ContentType.SERIES)
        }
    ) { categories: List<CategoryEntity>, profile: ViewerProfile, allowedKidsCategoryIds: Set<String>, hiddenCategoryIds: Set<String>, customOrders: List<com.lornerel.data.model.CategoryOrderEntity> ->
        val filteredCategories = filterSeriesCategories(categories, profile, allowedKidsCategoryIds)
        // First filter hidden categories, then apply custom ordering, then add special categories
        val visibleCategories = filteredCategories.filterNot { hiddenCategoryIds.contains(it.category_id) }
        // Hidden categories are removed before reordering, so a hidden category's saved order
        // entry has no effect.
        val orderedCategories = applyCustomCategoryOrdering(visibleCategories, customOrders)
        // The negative ids keep the virtual entries apart from the real categories that follow
        // them.
        val favoriteCategory = CategoryEntity(id = FAVORITES_SERIES_CATEGORY_ID, category_type = 3, category_id = "favorites", category_name = "⭐ Favorites", category_order = -1)
        val recentlyViewedCategory = CategoryEntity(id = RECENTLY_VIEWED_SERIES_CATEGORY_ID, category_type = 3, category_id = "recently_viewed", category_name = "🕒 Recently Viewed", category_order = -2)
        val categoriesWithSpecial = listOf(favoriteCategory, recentlyViewedCategory) + orderedCategories
        // This write inside combine is a side effect: when a hidden or removed category was
        // selected, the selection falls back to Favorites, which re-triggers seriesFlow and ui.
        ensureCategorySelection(categoriesWithSpecial)
        categoriesWithSpecial
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(5000), replay = 1)

    // Category counts for showing series count per category
    val categoryCountsFlow = categoriesFlow
        .flatMapLatest { categories ->
            val categoryIds = categories.map { it.category_id }
            // Counts arrive keyed by server category_id and are re-keyed by local id, and absent
            // categories get 0. Example: counts {"7" to 12} and a category with id 3 and
            // category_id "7" give 3 to 12. The virtual ids are also sent to the repository, but
            // the map added last forces both of them to 0.
            repo.getSeriesCountsForCategories(categoryIds).map { counts ->
                // Map category_id to count, adding special categories
                val categoryCounts = categories.associate { category ->
                    category.id to (counts[category.category_id] ?: 0)
                }
                // Favorites and recently viewed get zero counts
                categoryCounts + mapOf(FAVORITES_SERIES_CATEGORY_ID to 0, RECENTLY_VIEWED_SERIES_CATEGORY_ID to 0)
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    /**
     * Pairing the selection with the profile switches the source when either one changes, and
     * flatMapLatest cancels the previous source. Favorites and Recently Viewed are read under
     * profile.key.
     */
    private val seriesFlow = combine(
        selectedCategory,
        profileStore.selectedProfile
    ) { categoryId, profile -> categoryId to profile }
        .flatMapLatest { (categoryId, profile) ->
            when (categoryId) {
                FAVORITES_SERIES_CATEGORY_ID -> {
                    // Favorites category
                    favoritesRepo.getFavoriteSeriesForProfile(profile.key)
                }
                RECENTLY_VIEWED_SERIES_CATEGORY_ID -> {
                    // Recently viewed category
                    repo.getRecentlyViewedForProfile(profile.key)
                }
                else -> {
                    // This branch also runs while the selection is still null, before
                    // categoriesFlow has chosen an entry.
                    repo.seriesForCategory(categoryId)
                }
            }
        }

    // Full series catalog for the Search screen
    val allSeriesFlow = combine(
        repo.allSeries(),
        categoriesFlow
    ) { list, categories ->
        list.sortedForSeries(categories, SeriesSortOption.BY_ORDER)
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(5000), replay = 1)

    /**
     * Starts from an empty SeriesUiState. The virtual entries are filtered out here by
     * category_id, so the category list shown never contains them, even when one of them is the
     * selected id supplying the series.
     */
    val ui = combine(
        categoriesFlow,
        selectedCategory,
        seriesFlow
    ) { categories, selectedCategoryId, series ->
        // Filter out recently_viewed and favorites categories as they're not useful in series context
        val filteredCategories = categories.filter { it.category_id != "recently_viewed" && it.category_id != "favorites" }

        SeriesUiState(
            categories = filteredCategories,
            selectedCategoryId = selectedCategoryId,
            series = series
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), SeriesUiState())

    init {
        // Collect settings flows
        viewModelScope.launch {
            // A saved name matching no SeriesSortOption entry is ignored and leaves the current
            // option in place.
            settingsPrefs.seriesSortFlow.collect { savedSortName ->
                val savedSort = SeriesSortOption.entries.find { it.name == savedSortName }
                if (savedSort != null && savedSort != _seriesSortOption.value) {
                    _seriesSortOption.value = savedSort
                }
            }
        }

        viewModelScope.launch {
            settingsPrefs.seriesGridColumnsFlow.collect { savedColumns ->
                if (savedColumns != _gridColumns.value) {
                    _gridColumns.value = savedColumns
                }
            }
        }
    }

    /**
     * ensureSeasons fills this and getSeasons reads it; each update replaces the whole map.
     */
    private val seasonsCache = MutableStateFlow<Map<Int, List<String>>>(emptyMap()) // Key: SeriesEntity.id

    private val _episodesCache = MutableStateFlow<Map<Int, List<EpisodeEntity>>>(emptyMap()) // Key: SeriesEntity.id
    val episodesCache: StateFlow<Map<Int, List<EpisodeEntity>>> = _episodesCache.asStateFlow()

    /**
     * The page resets to 0 after the emit, in the same coroutine. An id missing from the current
     * list is replaced with the first entry only when categoriesFlow next recomputes.
     */
    fun selectCategory(id: Int) = viewModelScope.launch {
        selectedCategory.emit(id)
        _currentPage.value = 0 // Reset to first page when changing category
    }

    // Pagination functions
    fun updateTotalPages(totalItems: Int) {
        val perPage = getItemsPerPage()
        // Ceiling division with a floor of one page. With 18 per page, 37 items give (37 + 17) /
        // 18 = 3 pages, and 0 items still give 1.
        _totalPages.value = max(1, (totalItems + perPage - 1) / perPage)
        // Keep the current page within the new range
        if (_currentPage.value >= _totalPages.value) {
            // Example: with page index 4 and a new total of 3 pages, the page moves to 2.
            _currentPage.value = max(0, _totalPages.value - 1)
        }
    }

    fun loadNextPage() {
        // At the last index, totalPages - 1, the call does nothing.
        if (_currentPage.value < _totalPages.value - 1) {
            _currentPage.value++
        }
    }

    fun loadPreviousPage() {
        if (_currentPage.value > 0) {
            _currentPage.value--
        }
    }

    fun goToPage(page: Int) {
        // Example: with 3 pages, goToPage(9) lands on 2 and goToPage(-1) lands on 0.
        _currentPage.value = page.coerceIn(0, max(0, _totalPages.value - 1))
    }

    fun setGridColumns(columns: Int) = viewModelScope.launch {
        // Both the live value and the saved value are clamped, so setGridColumns(10) stores 8. The
        // page resets because items per page changed.
        _gridColumns.value = columns.coerceIn(4, 8) // Allow 4-8 columns
        settingsPrefs.setSeriesGridColumns(columns.coerceIn(4, 8))
        _currentPage.value = 0 // Reset to first page when changing columns
    }

    fun setSeriesSortOption(option: SeriesSortOption) = viewModelScope.launch {
        // The live value changes before the write, so the settings collector in init later sees an
        // equal value and writes nothing.
        _seriesSortOption.value = option
        settingsPrefs.setSeriesSort(option.name)
    }

    fun searchSeries(query: String) = viewModelScope.launch {
        // Queries shorter than two characters clear the results without calling the repository or
        // touching searchLoading.
        if (query.length < 2) {
            _searchResults.value = emptyList()
            return@launch
        }
        
        android.util.Log.d("CinemaSearch", "📺 Starting series search for: '$query'")
        _searchLoading.value = true
        // Any exception empties the results. The finally block clears searchLoading after both
        // success and failure.
        try {
            // The query uses the device context held at call time, and the current sort option is
            // applied to the returned list.
            val results = repo.searchSeriesRemote(query, stbCode, stbIdentifier, stbModel)
            android.util.Log.d("CinemaSearch", "📺 Series search returned ${results.size} results for: '$query'")
            // Apply the selected sort option
            val sortedResults = results.sortedForSeries(emptyList(), _seriesSortOption.value)
            android.util.Log.d("CinemaSearch", "📺 Series sorting applied, sorted results: ${sortedResults.size}")
            _searchResults.value = sortedResults
        } catch (e: Exception) {
            android.util.Log.e("CinemaSearch", "📺 Series search error for query '$query'", e)
            _searchResults.value = emptyList()
        } finally {
            _searchLoading.value = false
            android.util.Log.d("CinemaSearch", "📺 Series search completed for: '$query'")
        }
    }

    fun clearSearchResults() {
        _searchResults.value = emptyList()
    }

    fun observeSeries(seriesId: Int) = repo.observeSeries(seriesId)

    fun onSearchRequested() {
    }

    fun onSortRequested() {
    }

    /**
     * Episodes are fetched and stored first. Only after that call returns do two child coroutines
     * load the seasons and the episodes concurrently, and each puts its list into its cache under
     * series.id, replacing an older entry. Until they finish, getSeasons and getEpisodes return
     * empty lists; episodesCache lets callers observe the update.
     */
    fun ensureSeasons(series: SeriesEntity) {
        viewModelScope.launch {
            // Ensure episodes are fetched and stored locally
            repo.ensureEpisodesForSeries(stbCode, stbIdentifier, stbModel, series.id, series.series_id)

            // Load seasons into the cache
            launch {
                val seasons = repo.seasonsForSeries(series.id)
                seasonsCache.value = seasonsCache.value + (series.id to seasons)
            }

            // Load episodes into the cache
            launch {
                val episodes = repo.episodesForSeries(series.id)
                _episodesCache.value = _episodesCache.value + (series.id to episodes)
            }
        }
    }

    /**
     * This is a one-time snapshot read; it does not update when ensureSeasons fills the cache
     * later.
     */
    fun getEpisodes(series: SeriesEntity): List<EpisodeEntity> {
        return _episodesCache.value[series.id] ?: emptyList()
    }

    fun getSeasons(series: SeriesEntity): List<String> {
        return seasonsCache.value[series.id] ?: emptyList()
    }

    /**
     * Keeps selectedCategory pointing into the given list: an empty list clears it, and a null or
     * absent id moves to the first entry. Example: selection 42 after category 42 is hidden, with
     * the list [-1, -2, …], becomes -1.
     */
    private fun ensureCategorySelection(categories: List<CategoryEntity>) {
        val current = selectedCategory.value
        if (categories.isEmpty()) {
            if (current != null) selectedCategory.value = null
            return
        }
        if (current == null || categories.none { it.id == current }) {
            selectedCategory.value = categories.first().id
        }
    }

    /**
     * The raw milliseconds go straight to the repository; unlike recordEpisodeProgress, no
     * thresholds or seconds conversion are applied here.
     */
    fun updateEpisodeProgress(episodeId: Int, positionMs: Long, durationMs: Long) = viewModelScope.launch {
        repo.updateEpisodeProgress(episodeId, positionMs, durationMs)
    }

    fun trackSeriesViewed(series: SeriesEntity) = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        // The Kids profile maps to "Kids" and every other profile, Admin included, maps to "Me".
        val profileKey = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        repo.addToRecentlyViewed(profileKey, series)
    }

    /**
     * Minutes and seconds are zero-padded, and hours appear only when nonzero. Example: 3725 gives
     * "1:02:05" and 125 gives "2:05".
     */
    private fun formatDuration(seconds: Int): String {
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val remainingSeconds = seconds % 60
        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, remainingSeconds)
        } else {
            String.format("%d:%02d", minutes, remainingSeconds)
        }
    }

    fun toggleFavorite(series: SeriesEntity) = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val profileKey = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        // The favorite is keyed by the server series_id under type "series", not by the local id.
        favoritesRepo.toggleFavoriteForProfile(
            profileName = profileKey,
            type = "series",
            serverId = series.series_id,
            name = series.series_name,
            icon = series.series_icon
        )
    }

    fun isSeriesFavorite(seriesId: String): Flow<Boolean> {
        // It resubscribes on each profile change, so the flag follows the active profile's
        // favorites.
        return profileStore.selectedProfile.flatMapLatest { profile ->
            val profileKey = if (profile == ViewerProfile.Kids) "Kids" else "Me"
            favoritesRepo.isFavoriteForProfileFlow(profileKey, "series", seriesId)
        }
    }

    fun getFavoriteSeries(): Flow<List<SeriesEntity>> =
        profileStore.selectedProfile.flatMapLatest { profile ->
            val profileKey = if (profile == ViewerProfile.Kids) "Kids" else "Me"
            favoritesRepo.getFavoriteSeriesForProfile(profileKey)
        }

    // Category hiding methods
    fun toggleCategoryHidden(category: CategoryEntity) = viewModelScope.launch {
        // Hidden state is toggled in hiddenCategoriesRepo under the "Kids"/"Me" key, using the
        // whole category entity.
        val profile = profileStore.selectedProfile.value
        val profileKey = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        hiddenCategoriesRepo.toggleHidden(profileKey, ContentType.SERIES, category)
    }

    fun isCategoryHidden(categoryServerId: String): Flow<Boolean> {
        return profileStore.selectedProfile.flatMapLatest { profile ->
            val profileKey = if (profile == ViewerProfile.Kids) "Kids" else "Me"
            hiddenCategoriesRepo.isHidden(profileKey, ContentType.SERIES, categoryServerId)
        }
    }

    fun getHiddenCategories(): Flow<List<HiddenCategoryEntity>> {
        return profileStore.selectedProfile.flatMapLatest { profile ->
            val profileKey = if (profile == ViewerProfile.Kids) "Kids" else "Me"
            hiddenCategoriesRepo.observeHiddenCategories(profileKey, ContentType.SERIES)
        }
    }

    // Get all categories for dialog display (without filtering hidden ones)
    fun getAllCategoriesForHideDialog(): Flow<List<CategoryEntity>> {
        // Applies the kids allow-list but neither the hidden set nor custom order, so hidden
        // categories stay listed and can be unhidden. The virtual entries are put first, as in
        // categoriesFlow.
        return combine(
            repo.seriesCategories(),
            profileStore.selectedProfile,
            profileStore.kidsCategories(ContentFilterType.Series)
        ) { categories, profile, allowedKidsCategoryIds ->
            val filteredCategories = filterSeriesCategories(categories, profile, allowedKidsCategoryIds)
            // Add special categories and DON'T filter hidden ones
            val favoriteCategory =
                CategoryEntity(id = FAVORITES_SERIES_CATEGORY_ID, category_type = 3, category_id = "favorites", category_name = "⭐ Favorites", category_order = -1)
            val recentlyViewedCategory =
                CategoryEntity(id = RECENTLY_VIEWED_SERIES_CATEGORY_ID, category_type = 3, category_id = "recently_viewed", category_name = "🕒 Recently Viewed", category_order = -2)
            listOf(favoriteCategory, recentlyViewedCategory) + filteredCategories
        }
    }

    // Get all categories for reordering (without hidden filter, with custom order)
    fun getAllCategoriesForReorderDialog(): Flow<List<CategoryEntity>> {
        // Filters and orders like categoriesFlow, but without the virtual entries and without
        // touching the selection, so the reorder code receives only real visible categories.
        return combine(
            repo.seriesCategories(),
            profileStore.selectedProfile,
            profileStore.kidsCategories(ContentFilterType.Series),
            profileStore.selectedProfile.flatMapLatest { profile ->
                if (profile == ViewerProfile.Admin) {
                    kotlinx.coroutines.flow.flowOf(emptySet<String>())
                } else {
                    profileStore.hiddenCategories(profile.key, ContentType.SERIES)
                }
            },
            profileStore.selectedProfile.flatMapLatest { profile ->
                categoryOrderRepo.observeOrders(profile.key, ContentType.SERIES)
            }
        ) { categories: List<CategoryEntity>, profile: ViewerProfile, allowedKidsCategoryIds: Set<String>, hiddenCategoryIds: Set<String>, customOrders: List<com.lornerel.data.model.CategoryOrderEntity> ->
            val filteredCategories = filterSeriesCategories(categories, profile, allowedKidsCategoryIds)
            // Show all visible categories (not hidden) for reordering, with custom order applied
            val visibleCategories = filteredCategories.filterNot { hiddenCategoryIds.contains(it.category_id) }
            applyCustomCategoryOrdering(visibleCategories, customOrders)
        }
    }

    // Category reordering methods
    fun moveCategoryToPosition(category: CategoryEntity, newPosition: Int) = viewModelScope.launch {
        // Takes one snapshot of the reorder list with first() and passes it to the repository with
        // the category's server id; the other move methods below follow the same steps.
        val profile = profileStore.selectedProfile.value
        val profileKey = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        
        // Get current categories for reordering
        val currentCategories = getAllCategoriesForReorderDialog().first()
        
        categoryOrderRepo.moveCategoryToPosition(
            profileName = profileKey,
            contentType = ContentType.SERIES,
            categoryServerId = category.category_id,
            newPosition = newPosition,
            allCategories = currentCategories
        )
    }

    fun moveCategoryUp(category: CategoryEntity) = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val profileKey = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        
        // Get current categories for reordering
        val currentCategories = getAllCategoriesForReorderDialog().first()
        
        categoryOrderRepo.moveCategoryUp(
            profileName = profileKey,
            contentType = ContentType.SERIES,
            categoryServerId = category.category_id,
            allCategories = currentCategories
        )
    }

    fun moveCategoryDown(category: CategoryEntity) = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val profileKey = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        
        // Get current categories for reordering
        val currentCategories = getAllCategoriesForReorderDialog().first()
        
        categoryOrderRepo.moveCategoryDown(
            profileName = profileKey,
            contentType = ContentType.SERIES,
            categoryServerId = category.category_id,
            allCategories = currentCategories
        )
    }

    fun moveCategoryToTop(category: CategoryEntity) = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val profileKey = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        
        // Get current categories for reordering
        val currentCategories = getAllCategoriesForReorderDialog().first()
        
        categoryOrderRepo.moveCategoryToTop(
            profileName = profileKey,
            contentType = ContentType.SERIES,
            categoryServerId = category.category_id,
            allCategories = currentCategories
        )
    }

    fun moveCategoryToBottom(category: CategoryEntity) = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val profileKey = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        
        // Get current categories for reordering
        val currentCategories = getAllCategoriesForReorderDialog().first()
        
        categoryOrderRepo.moveCategoryToBottom(
            profileName = profileKey,
            contentType = ContentType.SERIES,
            categoryServerId = category.category_id,
            allCategories = currentCategories
        )
    }

    /**
     * Once the saved-order flow emits an empty list, applyCustomCategoryOrdering returns its input
     * unchanged and the repository order shows again.
     */
    fun resetCategoryOrder() = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val profileKey = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        
        categoryOrderRepo.resetToDefaultOrder(
            profileName = profileKey,
            contentType = ContentType.SERIES
        )
    }

    /**
     * Empties both caches; coroutines in viewModelScope are cancelled by the ViewModel itself.
     */
    override fun onCleared() {
        super.onCleared()
        // Clear caches
        seasonsCache.value = emptyMap()
        _episodesCache.value = emptyMap()
    }

    private fun applyCustomCategoryOrdering(
        categories: List<CategoryEntity>,
        customOrders: List<com.lornerel.data.model.CategoryOrderEntity>
    ): List<CategoryEntity> {
        // With no saved orders, the incoming order is kept as is.
        if (customOrders.isEmpty()) return categories
        
        val orderMap = customOrders.associate { it.categoryServerId to it.customOrder }
        // Categories with a saved order come first, ascending by customOrder, and the rest follow
        // in incoming order because partition keeps order. Example: orders {"b" to 0, "d" to 1} on
        // [a, b, c, d] give [b, d, a, c].
        val (customOrdered, default) = categories.partition { orderMap.containsKey(it.category_id) }
        
        val sortedCustomOrdered = customOrdered
            .sortedWith { a, b ->
                val orderA = orderMap[a.category_id] ?: Int.MAX_VALUE
                // These fallbacks are never reached, since partition kept only categories present
                // in orderMap; the stable sort keeps equal orders in incoming order.
                val orderB = orderMap[b.category_id] ?: Int.MAX_VALUE
                orderA.compareTo(orderB)
            }
        
        return sortedCustomOrdered + default
    }

}
