/*
 * Backs the movies screen by merging the repository's movie categories with the selected viewer
 * profile, its kids filter, its hidden categories and its custom order into one list headed by two
 * virtual entries with ids -1 and -2. The selected category id drives moviesFlow, which switches
 * between favorites, recently viewed and the plain category listing, and ui combines categories,
 * selection and movies into a MoviesUiState. Sort option and grid column count mirror
 * SettingsPrefs. The page counters stay consistent only when the screen reports its item total
 * through updateTotalPages. Detail loads wait for setStbContext, and every per-profile call maps
 * the Kids profile to "Kids" and any other profile to "Me".
 */
package com.lornerel.tv.ui.movies

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornerel.data.SettingsPrefs
import com.lornerel.data.model.CategoryEntity
import com.lornerel.data.model.CategoryOrderEntity
import com.lornerel.data.model.ContentType
import com.lornerel.data.model.HiddenCategoryEntity
import com.lornerel.data.model.MovieEntity
import com.lornerel.data.remote.dto.StbRequest
import com.lornerel.data.repo.CategoryOrderRepository
import com.lornerel.data.repo.FavoritesRepository
import com.lornerel.data.repo.HiddenCategoriesRepository
import com.lornerel.data.repo.MoviesRepository
import com.lornerel.tv.profile.ContentFilterType
import com.lornerel.tv.profile.ProfileStore
import com.lornerel.tv.profile.ViewerProfile
import com.lornerel.tv.ui.series.filterSeriesCategories
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The favorites, hidden-category and category-order repositories are internal rather than private,
 * so other code in the same module can reach them directly. The remaining three dependencies are
 * used only inside this class.
 */
class MoviesViewModel(
    private val repo: MoviesRepository,
    internal val favoritesRepo: FavoritesRepository,
    internal val hiddenCategoriesRepo: HiddenCategoriesRepository,
    internal val categoryOrderRepo: CategoryOrderRepository,
    private val profileStore: ProfileStore,
    private val settingsPrefs: SettingsPrefs
) : ViewModel() {

    /**
     * Selection key for moviesFlow: -1 picks favorites, -2 picks recently viewed, null yields an
     * empty list, and any other value goes to moviesByCategory. ensureCategorySelection rewrites
     * it whenever categoriesFlow emits a new list.
     */
    private val selectedCategory = MutableStateFlow<Int?>(null)
    
    // Movies sort option - persisted
    private val _moviesSortOption = MutableStateFlow(MoviesSortOption.BY_ORDER)
    /**
     * Holds BY_ORDER until the stored sort name arrives from the settings collector in init.
     */
    val moviesSortOption: StateFlow<MoviesSortOption> = _moviesSortOption.asStateFlow()
    
    // Search results
    private val _searchResults = MutableStateFlow<List<MovieEntity>>(emptyList())
    val searchResults: StateFlow<List<MovieEntity>> = _searchResults.asStateFlow()
    
    private val _searchLoading = MutableStateFlow(false)
    /**
     * True only while searchMovies awaits the repository; the finally block resets it even when
     * the search throws.
     */
    val searchLoading: StateFlow<Boolean> = _searchLoading.asStateFlow()
    
    // Grid columns (4-8, default 6) - persisted
    private val _gridColumns = MutableStateFlow(6)
    /**
     * Starts at 6 and is then replaced by every value of moviesGridColumnsFlow. itemsPerPage reads
     * it as columns times 3, so 6 columns give 18 items per page.
     */
    val gridColumns: StateFlow<Int> = _gridColumns.asStateFlow()
    
    // Pagination state
    private val _currentPage = MutableStateFlow(0)
    /**
     * Zero-based page index, held between 0 and totalPages - 1 by updateTotalPages, loadNextPage,
     * loadPreviousPage and goToPage.
     */
    val currentPage: StateFlow<Int> = _currentPage.asStateFlow()
    
    private val _totalPages = MutableStateFlow(1)
    /**
     * Never below 1, so totalPages - 1 is never negative in the bounds checks below.
     */
    val totalPages: StateFlow<Int> = _totalPages.asStateFlow()
    
    // Computed: items per page based on grid columns and rows
    // Target 3 rows of content
    val itemsPerPage: Int
        get() = _gridColumns.value * 3 // e.g., 6 columns × 3 rows = 18 items per page
    
    // Has more pages computed property
    val hasMorePages: StateFlow<Boolean> = combine(_currentPage, _totalPages) { current, total ->
        current < total - 1
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)
    
    // Has previous pages computed property
    val hasPreviousPages: StateFlow<Boolean> = _currentPage.map { it > 0 }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), false)

    /**
     * Device request context; ensureDetailsFor returns without loading while this is null, so
     * setStbContext has to run before any details are fetched.
     */
    private val stb = MutableStateFlow<StbRequest?>(null)

    init {
        // Load persisted settings
        viewModelScope.launch {
            // Collects for the life of viewModelScope, so every later change to the stored sort
            // name also updates the in-memory option.
            settingsPrefs.moviesSortFlow.collect { sortName ->
                _moviesSortOption.value = try {
                    // A null or unrecognised stored name makes valueOf throw
                    // IllegalArgumentException, which is caught below and turned into BY_ORDER.
                    MoviesSortOption.valueOf(sortName.orEmpty())
                } catch (e: IllegalArgumentException) {
                    MoviesSortOption.BY_ORDER
                }
            }
        }
        viewModelScope.launch {
            // Stored values are copied as they are, without the 4..8 clamp that setGridColumns
            // applies.
            settingsPrefs.moviesGridColumnsFlow.collect { columns ->
                _gridColumns.value = columns
            }
        }
    }

    /**
     * Replaces the whole context each time; the fourth StbRequest argument is always null here.
     */
    fun setStbContext(stbCode: String, deviceIdentifier: String, model: String) {
        stb.value = StbRequest(stbCode, deviceIdentifier, model, null)
    }

    // Display categories + Favorites and Recently Viewed virtual categories (filtered/hidden by profile)
    private val categoriesFlow = combine(
        repo.movieCategories(),
        profileStore.selectedProfile,
        profileStore.kidsCategories(ContentFilterType.Movies),
        profileStore.selectedProfile.flatMapLatest { profile ->
            val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
            // flatMapLatest drops the previous profile's hidden-id query when the profile changes,
            // so only the current profile's hidden set reaches the combine.
            hiddenCategoriesRepo.observeHiddenCategoryIds(profileName, ContentType.MOVIES)
        },
        // Observe category order for custom categories
        profileStore.selectedProfile.flatMapLatest { profile ->
            val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
            // Custom orders are followed per profile in the same way, so a profile switch also
            // swaps the ordering.
            categoryOrderRepo.observeOrders(profileName, ContentType.MOVIES)
        }
    ) { cats, profile, kidsCats, hiddenIds, customOrders ->
        val base = filterSeriesCategories(cats, profile, kidsCats)
        // Filter out hidden categories
        val visible = base.filter { category -> category.category_id !in hiddenIds }
        // Apply custom order if available
        val ordered = applyCustomCategoryOrdering(visible, customOrders)
        // The virtual entries carry the ids -1 and -2 that moviesFlow branches on. They are added
        // after hiding and ordering, so neither step can remove or move them from the first two
        // places.
        val favCategory = CategoryEntity(-1, 2, "favorites", "\u2b50 Favorites", -1)
        val recentCategory = CategoryEntity(-2, 2, "recently_viewed", "\ud83d\udd52 Recently Viewed", -2)
        val withFavorites = listOf(favCategory, recentCategory) + ordered
        // Side effect inside the transform: each new list re-checks the selection. For example, if
        // the selected category 42 becomes hidden, the selection falls back to the first entry,
        // -1. This list always holds the two virtual entries, so it is never empty here.
        ensureCategorySelection(withFavorites)
        withFavorites
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), replay = 1)

    // Category counts for badges (profile-filtered)
    val categoryCountsFlow: StateFlow<Map<Int, Int>> = categoriesFlow.flatMapLatest { cats ->
        val ids = cats.map { it.category_id }
        // Counts are requested for every id in the list, the -1 and -2 virtual ids included.
        // flatMapLatest abandons the previous counts query whenever the category list changes.
        repo.observeCategoryCounts(ids)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    /**
     * Pairs the selection with the profile, so a profile switch re-queries favorites or recents
     * even when the category id stays the same. flatMapLatest cancels the query for the previous
     * pair.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val moviesFlow: Flow<List<MovieEntity>> = combine(
        selectedCategory,
        profileStore.selectedProfile
    ) { categoryId, profile ->
        categoryId to profile
    }.flatMapLatest { (categoryId, profile) ->
        if (categoryId == -1) {
            // Favorites category
            val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
            favoritesRepo.getFavoriteMoviesForProfile(profileName)
        } else if (categoryId == -2) {
            // Recently Viewed category
            val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
            // A null list from the repository becomes an empty one, so the ui always receives a
            // list.
            repo.recentlyViewedMovies(profileName).map { movies ->
                movies ?: emptyList()
            }
        } else if (categoryId == null) {
            // Nothing is selected yet, so the list stays empty until ensureCategorySelection picks
            // the first category.
            flowOf(emptyList())
        } else {
            repo.moviesByCategory(categoryId)
        }
    }

    // All movies from ALL visible categories (excludes hidden categories)
    val allMoviesFlow: Flow<List<MovieEntity>> = combine(
        repo.allMovies(),
        categoriesFlow
    ) { allMovies, visibleCategories ->
        // Build set of visible category IDs (excluding Favorites and Recently Viewed)
        val visibleCategoryIds = visibleCategories
            .filter { cat -> 
                cat.category_id != "favorites" &&
                cat.category_id != "recently_viewed"
            }
            .map { it.id }
            .toSet()
        
        // Filter to only movies from visible categories
        allMovies.filter { movie -> 
            movie.category_id in visibleCategoryIds 
        }
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), replay = 1)

    // Main UI state
    val ui = combine(categoriesFlow, selectedCategory, moviesFlow) { cats, selected, movies ->
        // Each emission follows a read of the selection's movies, so an empty list is an empty
        // category, not a load in progress.
        MoviesUiState(
            categories = cats,
            selectedCategoryId = selected,
            items = movies,
            refreshing = false
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), MoviesUiState())

    /**
     * Emitting the id re-drives moviesFlow and ui. The page is then reset, so a page index left
     * over from the previous category is not reused.
     */
    fun selectCategory(id: Int) = viewModelScope.launch {
        selectedCategory.emit(id)
        _currentPage.value = 0 // Reset to first page when category changes
    }
    
    // Pagination functions
    fun updateTotalPages(totalItems: Int) {
        // Reads the page size at call time, so after a column change the total has to be reported
        // again for the page count to match.
        val perPage = itemsPerPage
        // Ceiling division with a floor of one page: 40 items at 18 per page give (40 + 17) / 18 =
        // 3 pages, and 0 items give 1 page.
        _totalPages.value = maxOf(1, (totalItems + perPage - 1) / perPage)
        // Reset to last valid page if current page exceeds total
        if (_currentPage.value >= _totalPages.value) {
            // Clamps an index that the new total leaves out of range: page 4 with a new total of 3
            // pages becomes page 2.
            _currentPage.value = maxOf(0, _totalPages.value - 1)
        }
    }
    
    fun loadNextPage() {
        // Stops at the last page, index totalPages - 1.
        if (_currentPage.value < _totalPages.value - 1) {
            _currentPage.value = _currentPage.value + 1
        }
    }
    
    fun loadPreviousPage() {
        // Stops at the first page, index 0.
        if (_currentPage.value > 0) {
            _currentPage.value = _currentPage.value - 1
        }
    }
    
    fun goToPage(page: Int) {
        // Out-of-range requests are clamped: goToPage(10) with 3 pages lands on 2, and
        // goToPage(-1) lands on 0.
        _currentPage.value = page.coerceIn(0, maxOf(0, _totalPages.value - 1))
    }
    
    fun setGridColumns(columns: Int) = viewModelScope.launch {
        // Values outside 4..8 are clamped in memory, so 10 becomes 8, but the unclamped argument
        // is what goes to settingsPrefs.
        _gridColumns.value = columns.coerceIn(4, 8)
        settingsPrefs.setMoviesGridColumns(columns)
        // A new column count changes itemsPerPage, so the old page index no longer points at the
        // same items.
        _currentPage.value = 0 // Reset to first page when grid columns change
    }
    
    fun setMoviesSortOption(option: MoviesSortOption) = viewModelScope.launch {
        // Memory is updated before the write, and the settings collector in init then receives the
        // same name back.
        _moviesSortOption.value = option
        settingsPrefs.setMoviesSort(option.name)
    }
    
    // Search movies and publish the results
    fun searchMovies(query: String) = viewModelScope.launch {
        _searchLoading.value = true
        try {
            // Each call runs in its own coroutine and none cancels another, so with overlapping
            // searches the last one to finish sets the results and clears the loading flag.
            _searchResults.value = repo.searchMovies(query)
        } catch (e: Exception) {
            // Any failure appears as an empty result list, the same as a search with no matches.
            _searchResults.value = emptyList()
        } finally {
            _searchLoading.value = false
        }
    }
    
    fun clearSearchResults() {
        _searchResults.value = emptyList()
    }

    /**
     * Returns the repository's flow for a single movie without changing it.
     */
    fun observeMovie(movieId: Int) = repo.observeMovie(movieId)

    /**
     * Installed only on ensureDetailsFor, so an uncaught failure in a detail load is printed as a
     * stack trace.
     */
    private val errorHandler = CoroutineExceptionHandler { _, t -> t.printStackTrace() }

    // Ids of movies whose details are currently loading
    // Prevents duplicate data loads for the same movie
    private val inFlightIds = HashSet<Int>()
    /**
     * Guards inFlightIds, a plain HashSet, so that the check-then-add and the removal each happen
     * as one step.
     */
    private val inFlightLock = Mutex()
    
    fun ensureDetailsFor(localMovieId: Int) = viewModelScope.launch(errorHandler) {
        // Without a device context, no load is attempted and the id is never marked.
        val ctx = stb.value ?: return@launch
        
        // Atomically check if already in progress and add if not
        val shouldLoad = inFlightLock.withLock {
            // A second call for the same id while the first is still loading ends here, and no
            // duplicate repository call is made.
            if (inFlightIds.contains(localMovieId)) {
                false // Already loading, skip
            } else {
                inFlightIds.add(localMovieId) // Mark as in-progress
                true
            }
        }
        
        if (!shouldLoad) return@launch // Exit early if already loading
        
        // The id is removed in finally, so a failed or cancelled load does not block a later retry
        // for the same movie.
        try {
            repo.ensureMovieDetailsIfNeeded(localMovieId, ctx)
        } finally {
            inFlightLock.withLock {
                inFlightIds.remove(localMovieId) // Mark as complete
            }
        }
    }

    // Clean up in-flight tracking when ViewModel is cleared
    override fun onCleared() {
        super.onCleared()
        inFlightIds.clear()
    }

    /**
     * Keeps selectedCategory pointing at an entry of the current list. It becomes null for an
     * empty list, and the first entry when nothing is selected or the selected id is gone; a
     * selection that is still present is left unchanged.
     */
    private fun ensureCategorySelection(cats: List<CategoryEntity>) {
        val selected = selectedCategory.value
        if (cats.isEmpty()) {
            if (selected != null) selectedCategory.value = null
            return
        }
        if (selected == null || cats.none { it.id == selected }) {
            selectedCategory.value = cats.first().id
        }
    }
    
    fun updateMovieProgress(movieId: Int, positionMs: Long, durationMs: Long) = viewModelScope.launch {
        // Fire-and-forget: the returned Job is the caller's only way to know when the write has
        // finished.
        repo.updateProgress(movieId, positionMs, durationMs)
    }
    
    // Track when a movie is viewed for Recently Viewed
    fun trackMovieViewed(movie: MovieEntity) = viewModelScope.launch {
        // Reads the profile once, so the entry is recorded under whichever profile is selected at
        // the moment of the call.
        val profile = profileStore.selectedProfile.value
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        repo.addToRecentlyViewed(profileName, movie)
    }
    
    // Format duration from seconds to readable string (e.g., "2:24:00")
    private fun formatDuration(durationSeconds: Int): String {
        // Integer division splits the seconds: 8640 gives 2 h, 24 min and 0 s, printed as 2:24:00.
        // Below one hour the hours field is dropped, so 125 prints as 2:05.
        val hours = durationSeconds / 3600
        val minutes = (durationSeconds % 3600) / 60
        val seconds = durationSeconds % 60
        return when {
            hours > 0 -> "%d:%02d:%02d".format(hours, minutes, seconds)
            else -> "%d:%02d".format(minutes, seconds)
        }
    }
    
    // Favorites support
    fun toggleFavorite(movie: MovieEntity) = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        // Favorites are keyed by the type string "movie" and the movie's movie_id, with its name
        // and icon passed along as well.
        favoritesRepo.toggleFavoriteForProfile(
            profileName,
            "movie",
            movie.movie_id,
            movie.movie_name,
            movie.movie_icon
        )
    }

    /**
     * Follows profile switches: each new profile replaces the previous lookup, so the Boolean
     * re-emits for the newly selected profile.
     */
    fun isMovieFavorite(movieId: String): Flow<Boolean> {
        return profileStore.selectedProfile.flatMapLatest { profile ->
            val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
            favoritesRepo.isFavoriteForProfileFlow(profileName, "movie", movieId)
        }
    }

    /**
     * Same favorites source as the -1 branch of moviesFlow, but independent of the current
     * category selection.
     */
    fun getFavoriteMovies(): Flow<List<MovieEntity>> {
        return profileStore.selectedProfile.flatMapLatest { profile ->
            val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
            favoritesRepo.getFavoriteMoviesForProfile(profileName)
        }
    }
    
    // Category hide/unhide
    fun toggleCategoryHidden(category: CategoryEntity) = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        // The whole CategoryEntity is passed in; categoriesFlow then drops the category by
        // matching its category_id against observeHiddenCategoryIds.
        hiddenCategoriesRepo.toggleHidden(profileName, ContentType.MOVIES, category)
    }
    
    /**
     * Takes the server id string, which is the category_id field that hidden ids are matched
     * against.
     */
    fun isCategoryHidden(categoryServerId: String): Flow<Boolean> {
        return profileStore.selectedProfile.flatMapLatest { profile ->
            val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
            hiddenCategoriesRepo.isHidden(profileName, ContentType.MOVIES, categoryServerId)
        }
    }
    
    // Get hidden categories for current profile
    fun getHiddenCategories(): Flow<List<HiddenCategoryEntity>> {
        // Switches to the new profile's hidden list whenever the selected profile changes.
        return profileStore.selectedProfile.flatMapLatest { profile ->
            val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
            hiddenCategoriesRepo.observeHiddenCategories(profileName, ContentType.MOVIES)
        }
    }
    
    // Get ALL categories for the hide/show dialog (with favorites and recently viewed)
    fun getAllCategoriesForHideDialog(): Flow<List<CategoryEntity>> {
        // Unlike categoriesFlow, this list keeps hidden categories and applies no custom order, so
        // every category the profile filter allows is listed. The two virtual entries use the same
        // ids as in categoriesFlow.
        return combine(
            repo.movieCategories(),
            profileStore.selectedProfile,
            profileStore.kidsCategories(ContentFilterType.Movies)
        ) { cats, profile, kidsCats ->
            val base = filterSeriesCategories(cats, profile, kidsCats)
            // Add virtual categories for hiding (Favorites and Recently Viewed)
            val favoritesCategory = CategoryEntity(-1, 2, "favorites", "\u2b50 Favorites", -1)
            val recentCategory = CategoryEntity(-2, 2, "recently_viewed", "\ud83d\udd52 Recently Viewed", -2)
            // Add Favorites and Recently Viewed at the FRONT, then all regular categories
            listOf(favoritesCategory, recentCategory) + base
        }
    }
    
    // Get ALL categories for the reorder dialog (hidden categories excluded, no Favorites/RecentlyViewed)
    fun getAllCategoriesForReorderDialog(): Flow<List<CategoryEntity>> {
        // Builds the same visible, custom-ordered list as categoriesFlow but without the virtual
        // entries. Each move method takes one snapshot of it and passes it to the order
        // repository.
        return combine(
            repo.movieCategories(),
            profileStore.selectedProfile,
            profileStore.kidsCategories(ContentFilterType.Movies),
            profileStore.selectedProfile.flatMapLatest { profile ->
                val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
                hiddenCategoriesRepo.observeHiddenCategoryIds(profileName, ContentType.MOVIES)
            },
            profileStore.selectedProfile.flatMapLatest { profile ->
                val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
                categoryOrderRepo.observeOrders(profileName, ContentType.MOVIES)
            }
        ) { cats, profile, kidsCats, hiddenIds, customOrders ->
            val base = filterSeriesCategories(cats, profile, kidsCats)
            // Filter out hidden categories for reordering - hidden categories should be managed via hide/show
            val visible = base.filter { category -> category.category_id !in hiddenIds }
            applyCustomCategoryOrdering(visible, customOrders)
        }
    }
    
    /**
     * Apply custom category ordering from user preferences
     */
    private fun applyCustomCategoryOrdering(
        categories: List<CategoryEntity>,
        orders: List<CategoryOrderEntity>
    ): List<CategoryEntity> {
        // Without stored orders, the input order is returned as it is.
        if (orders.isEmpty()) return categories
        
        // Keyed by server category id; if two stored orders share an id, associateBy keeps the
        // later one.
        val orderMap = orders.associateBy({ it.categoryServerId }, { it.customOrder })
        
        // Separate categories with and without custom order
        val withOrder = mutableListOf<Pair<CategoryEntity, Int>>()
        val withoutOrder = mutableListOf<CategoryEntity>()
        
        // For example, categories A, B, C with stored orders C=0 and A=5 come out as C, A, then B.
        // Categories without an order keep their relative input order after all ordered ones.
        for (category in categories) {
            val customOrder = orderMap[category.category_id]
            if (customOrder != null) {
                withOrder.add(category to customOrder)
            } else {
                withoutOrder.add(category)
            }
        }
        
        // Sort the categories with custom order
        withOrder.sortBy { it.second }
        
        // Return ordered categories first, then unordered ones
        return withOrder.map { it.first } + withoutOrder
    }
    
    /**
     * Move category to a specific position
     */
    fun moveCategoryToPosition(category: CategoryEntity, newPosition: Int) = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        // first() takes the current reorder list once, so the new position is counted against what
        // this profile can see right now, hidden categories excluded.
        val allCategories = getAllCategoriesForReorderDialog().first()
        categoryOrderRepo.moveCategoryToPosition(
            profileName,
            ContentType.MOVIES,
            category.category_id,
            newPosition,
            allCategories
        )
    }
    
    /**
     * Move category up one position
     */
    fun moveCategoryUp(category: CategoryEntity) = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        // One-step move, computed against the same snapshot as moveCategoryToPosition.
        val allCategories = getAllCategoriesForReorderDialog().first()
        categoryOrderRepo.moveCategoryUp(
            profileName,
            ContentType.MOVIES,
            category.category_id,
            allCategories
        )
    }
    
    /**
     * Move category down one position
     */
    fun moveCategoryDown(category: CategoryEntity) = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        // One step down within the visible, ordered snapshot; the virtual entries are not part of
        // it.
        val allCategories = getAllCategoriesForReorderDialog().first()
        categoryOrderRepo.moveCategoryDown(
            profileName,
            ContentType.MOVIES,
            category.category_id,
            allCategories
        )
    }
    
    /**
     * Move category to top
     */
    fun moveCategoryToTop(category: CategoryEntity) = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        // The snapshot of the visible list lets the repository work out which category is
        // currently first.
        val allCategories = getAllCategoriesForReorderDialog().first()
        categoryOrderRepo.moveCategoryToTop(
            profileName,
            ContentType.MOVIES,
            category.category_id,
            allCategories
        )
    }
    
    /**
     * Move category to bottom
     */
    fun moveCategoryToBottom(category: CategoryEntity) = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        // The snapshot of the visible list lets the repository work out which category is
        // currently last.
        val allCategories = getAllCategoriesForReorderDialog().first()
        categoryOrderRepo.moveCategoryToBottom(
            profileName,
            ContentType.MOVIES,
            category.category_id,
            allCategories
        )
    }
    
    /**
     * Reset to default category order
     */
    fun resetCategoryOrder() = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        // Affects only this profile's movie orders. Once its stored orders are empty,
        // applyCustomCategoryOrdering returns the filtered categories in repository order.
        categoryOrderRepo.resetToDefaultOrder(profileName, ContentType.MOVIES)
    }
}
