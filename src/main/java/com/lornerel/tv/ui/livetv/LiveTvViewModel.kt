/*
 * Drives the live TV screen. It builds the category list from the repository, filters it by viewer
 * profile and hidden categories, applies any custom order, and puts four special negative-id
 * categories at the front. The selected category id chooses a channel source, and that source is
 * cut into pages and merged with selection, focus and EPG state into one UI state flow.
 * Per-profile data (favorites, hidden categories, orders, prefs) is keyed by the name "Kids" or
 * "Me". The init blocks restore the saved sort option, category and last channel. The EPG grid is
 * built from local program data and fetched again from the repository when the last refresh is
 * more than three hours old.
 */
package com.lornerel.tv.ui.livetv

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornerel.data.model.CategoryEntity
import com.lornerel.data.model.CategoryOrderEntity
import com.lornerel.data.model.ChannelEntity
import com.lornerel.data.model.ContentType
import com.lornerel.data.model.HiddenCategoryEntity
import com.lornerel.data.model.ProgramEntity
import com.lornerel.data.repo.CategoryOrderRepository
import com.lornerel.data.repo.FavoritesRepository
import com.lornerel.data.repo.HiddenCategoriesRepository
import com.lornerel.data.repo.LiveTvRepository
import com.lornerel.data.LiveTvPrefs
import com.lornerel.tv.profile.ContentFilterType
import com.lornerel.tv.profile.ProfileStore
import com.lornerel.tv.profile.ViewerProfile
import com.lornerel.tv.ui.series.filterSeriesCategories
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LiveTvViewModel(
    liveTvRepository: LiveTvRepository,
    favoritesRepository: FavoritesRepository,
    hiddenCategoriesRepository: HiddenCategoriesRepository,
    categoryOrderRepository: CategoryOrderRepository,
    liveTvPrefs: LiveTvPrefs,
    private val profileStore: ProfileStore
) : ViewModel() {
    internal val repo = liveTvRepository
    internal val favoritesRepo = favoritesRepository
    internal val hiddenCategoriesRepo = hiddenCategoriesRepository
    internal val categoryOrderRepo = categoryOrderRepository
    internal val prefs = liveTvPrefs

    /**
     * Null means no category is selected. Negative ids are the special entries built in
     * categoriesFlow: -1 all channels, -2 favorites, -3 recently viewed, -4 replay.
     */
    private val selectedCategory = MutableStateFlow<Int?>(null)
    /**
     * Holds ChannelEntity.id (an Int). Setting it makes the init collector move the page to the
     * one holding that channel.
     */
    private val selectedChannel = MutableStateFlow<Int?>(null)
    /**
     * The channel the UI last focused; it is exposed as LiveTvUiState.selectedChannel.
     */
    private val focusedChannel = MutableStateFlow<ChannelEntity?>(null)
    private val currentProgram = MutableStateFlow<ProgramEntity?>(null)
    private val epgGridData = MutableStateFlow<List<ChannelEpgData>>(emptyList())
    private val epgGridLoading = MutableStateFlow(false)
    // Last EPG fetch time (seconds) per category id
    private val epgCacheTimestamps = LinkedHashMap<Int, Long>()
    /**
     * Zero-based page index. The first channel shown on a page is at offset page * pageSize.
     */
    private val _currentPage = MutableStateFlow(0)
    private val _pageSize = MutableStateFlow(10)
    /**
     * Written by channelsFlow on every page emission, and read by loadNextPage to block paging
     * past the end.
     */
    private val _hasMoreChannels = MutableStateFlow(true)
    /**
     * The full, unpaged list from the current channel source. The page-follow collector and
     * loadLastPage use it.
     */
    private val _currentCategoryChannels = MutableStateFlow<List<ChannelEntity>>(emptyList())
    private val currentPage: StateFlow<Int> = _currentPage.asStateFlow()
    private val pageSize: StateFlow<Int> = _pageSize.asStateFlow()
    private val hasMoreChannels: StateFlow<Boolean> = _hasMoreChannels.asStateFlow()
    private val currentCategoryChannels: StateFlow<List<ChannelEntity>> = _currentCategoryChannels.asStateFlow()
    private val _channelSortOption = MutableStateFlow(ChannelSortOption.DEFAULT)
    private val channelSortOption: StateFlow<ChannelSortOption> = _channelSortOption.asStateFlow()
    private val _searchResults = MutableStateFlow<List<ChannelEntity>>(emptyList())
    private val searchResults: StateFlow<List<ChannelEntity>> = _searchResults.asStateFlow()
    private val _searchLoading = MutableStateFlow(false)
    private val searchLoading: StateFlow<Boolean> = _searchLoading.asStateFlow()
    /**
     * Reads the saved channel id once for each profile change. awaitClose keeps the inner flow
     * open so that flatMapLatest only replaces it when the profile changes. Later saves through
     * saveLastPlayedChannel do not reach this flow until the profile changes again.
     */
    private val lastPlayedChannelId: StateFlow<String?> = profileStore.selectedProfile
        .flatMapLatest { profile ->
            val isKids = profile == ViewerProfile.Kids
            callbackFlow {
                trySend(prefs.getLastChannelId(isKids))
                awaitClose()
            }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Same one-shot pattern as lastPlayedChannelId. ensureCategorySelection uses it as the
     * fallback choice, and the restore collector in the second init block uses it too.
     */
    private val lastCategoryIdFlow: StateFlow<Int?> = profileStore.selectedProfile
        .flatMapLatest { profile ->
            val isKids = profile == ViewerProfile.Kids
            callbackFlow { 
                trySend(prefs.getLastCategoryId(isKids))
                awaitClose()
            }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)
    
    /**
     * A one-shot request. It is set either by the restore logic or by requestAutoplay, and the
     * consumer should call clearAutoplayRequest after acting on it.
     */
    private val _autoplayChannel = MutableStateFlow<ChannelEntity?>(null)
    private val autoplayChannel: StateFlow<ChannelEntity?> = _autoplayChannel.asStateFlow()
    
    fun clearAutoplayRequest() {
        _autoplayChannel.value = null
    }
    
    fun requestAutoplay(channel: ChannelEntity) {
        _autoplayChannel.value = channel
    }

    /**
     * Recomputes the list whenever the raw categories, the profile, the kids allow-list, the
     * hidden ids or the custom orders change. The hidden ids and orders are re-subscribed under
     * the new profile name on each profile switch.
     */
    private val categoriesFlow = combine(
        repo.channelCategories(),
        profileStore.selectedProfile,
        profileStore.kidsCategories(ContentFilterType.LiveTv),
        profileStore.selectedProfile.flatMapLatest { profile ->
            val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
            hiddenCategoriesRepo.observeHiddenCategoryIds(profileName, ContentType.LIVE_TV)
        },
        profileStore.selectedProfile.flatMapLatest { profile ->
            val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
            categoryOrderRepo.observeOrders(profileName, ContentType.LIVE_TV)
        }
    ) { cats, profile, allowed, hiddenIds, customOrders ->
        val filteredCategories = filterSeriesCategories(cats, profile, allowed)
        // Hidden ids are matched against category_id, not against the numeric id.
        val visibleCategories = filteredCategories.filter { it.category_id !in hiddenIds }
        val orderedCategories = applyCustomCategoryOrdering(visibleCategories, customOrders)
        // Special categories use negative ids and are always listed first
        val allChannelsCat = CategoryEntity(-1, 0, "all_channels", "📺 All Channels", -1)
        val favoritesCat = CategoryEntity(-2, 0, "favorites", "⭐ Favorites", -2)
        val recentlyViewedCat = CategoryEntity(-3, 0, "recently_viewed", "🕒 Recently Viewed", -3)
        val replayCat = CategoryEntity(-4, 0, "replay", "📺 Replay", -4)
        // With three visible categories the result has seven entries, and the four specials always
        // come first. This list is therefore never empty.
        val result = listOf(allChannelsCat, favoritesCat, recentlyViewedCat, replayCat) + orderedCategories
        // This runs as a side effect on every emission, so it can change selectedCategory, which
        // in turn re-queries channelsFlow.
        ensureCategorySelection(result)
        result
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), replay = 1)

    /**
     * Counts are read once per category-list emission. Only entries with a positive id are
     * included, which drops the specials, and the ids are deduplicated. Counts do not refresh
     * unless the category list emits again.
     */
    private val categoryCountsFlow: StateFlow<Map<Int, Int>> = categoriesFlow
        .flatMapLatest { cats ->
            callbackFlow {
                val ids = cats.filter { it.id > 0 }.map { it.category_id }.distinct()
                trySend(repo.getLiveCountsByCategoryIds(ids))
                awaitClose { }
            }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyMap())

    private val allChannelsFlow = combine(
        repo.allChannels(),
        categoriesFlow
    ) { channels, categories ->
        val categoryNames = categories.associate { it.category_id to it.category_name }
        // A channel whose category_server_id matches no visible category, for example a hidden
        // one, gets a null category_name.
        channels.map { it.copy(category_name = categoryNames[it.category_server_id]) }
    }.shareIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), replay = 1)

    /**
     * The profile is part of the combine so that switching profile re-runs the source selection.
     * Branches -2 and -3 then read the new profile's name from selectedProfile.value.
     */
    private val channelsFlow = combine(
        selectedCategory,
        _channelSortOption,
        _currentPage,
        _pageSize,
        profileStore.selectedProfile
    ) { catId, sort, page, pageSize, profile ->
        Triple(catId, sort, Pair(page, pageSize))
    }.flatMapLatest { (catId, sort, paging) ->
        val (page, pageSize) = paging
        // For example, page 2 with size 10 gives offset 20.
        val offset = page * pageSize
        // Favorites (-2) and recently viewed (-3) do not take the sort option. Replay (-4) lists
        // no channels here; its content comes from replayProgramsFlow.
        val source: Flow<List<ChannelEntity>> = when {
            catId == null -> flowOf(emptyList())
            catId == -1 -> repo.observeAllLiveChannels(sort)
            catId == -2 -> {
                val profileName = if (profileStore.selectedProfile.value == ViewerProfile.Kids) "Kids" else "Me"
                favoritesRepo.getFavoriteLiveChannelsForProfile(profileName)
            }
            catId == -3 -> {
                val profileName = if (profileStore.selectedProfile.value == ViewerProfile.Kids) "Kids" else "Me"
                repo.recentlyViewedChannels(profileName)
            }
            catId == -4 -> flowOf(emptyList())
            else -> repo.observeLiveChannels(catId, sort)
        }
        // Keep the whole category list for paging and emit only the current page
        source.map { list ->
            _currentCategoryChannels.value = list
            // Example with 25 channels and size 10: page 1 gives 10 + 10 < 25, so more pages
            // exist. Page 2 gives 20 + 10 < 25, which is false, and take returns the last 5.
            _hasMoreChannels.value = offset + pageSize < list.size
            // A page past the end yields an empty list, which triggers the onEach below.
            list.drop(offset).take(pageSize)
        }
    }.onEach { channels ->
        if (channels.isEmpty() && selectedCategory.value != null) {
            // Clears the selection when the current page is empty. This flow is not shared, so
            // this block and the writes above run once for each collector (ui and the autoplay
            // restore).
            selectedChannel.value = null
        }
    }

    /**
     * Produces items only while Replay (-4) is selected. SharingStarted.Lazily keeps the upstream
     * active after the first subscriber arrives.
     */
    private val replayProgramsFlow = selectedCategory
        .flatMapLatest { catId ->
            if (catId == -4) {
                callbackFlow {
                    // Keeps programs that have finished (only those have a catch-up URL),
                    // ordered by start date then start time; read once each time Replay is
                    // selected.
                    val replayItems: List<ReplayItem> = repo.getReplayPrograms()
                        .filter { it.isFinished }
                        .sortedWith(compareBy<ReplayItem> { it.startDate }.thenBy { it.startTime })
                    trySend(replayItems)
                    awaitClose { }
                }
            } else {
                flowOf(emptyList<ReplayItem>())
            }
        }
        .shareIn(viewModelScope, SharingStarted.Lazily, replay = 1)

    /**
     * Keeps the page in step with the selected channel. It recomputes when the selection, the full
     * list or the page size changes.
     */
    init {
        viewModelScope.launch {
            combine(
                selectedChannel,
                currentCategoryChannels,
                _pageSize
            ) { channelId, channels, pageSize -> Triple(channelId, channels, pageSize) }
                .collect { (channelId, channels, pageSize) ->
                    // Move to the page that contains the selected channel
                    val index = channels.indexOfFirst { it.id == channelId }
                    // indexOfFirst returns -1 when the channel is absent, and the pageSize check
                    // avoids a division by zero. Example: index 23 with size 10 gives page 2.
                    if (index >= 0 && pageSize > 0) {
                        _currentPage.value = index / pageSize
                    }
                }
        }
    }

    /**
     * Nested combine, because the typed combine overloads take at most five flows. The inner five
     * build the base state and the outer one adds the EPG fields.
     */
    private val ui: StateFlow<LiveTvUiState> = combine(
        combine(
            categoriesFlow,
            selectedCategory,
            channelsFlow,
            selectedChannel,
            focusedChannel
        ) { cats, catId, chans, chanId, focused ->
            LiveTvUiState(
                categories = cats, 
                selectedCategoryId = catId, 
                channels = chans, 
                selectedChannelId = chanId,
                selectedChannel = focused
            )
        },
        currentProgram,
        epgGridData,
        epgGridLoading
    ) { base, program, grid, loading ->
        base.copy(
            currentProgram = program,
            epgGridData = grid,
            epgGridLoading = loading
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), LiveTvUiState())

    /**
     * Server ids of the profile's favorites of type "live". Using a set makes membership checks in
     * the UI cheap.
     */
    private val favoriteChannelIds: StateFlow<Set<String>> = profileStore.selectedProfile
        .flatMapLatest { profile ->
            val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
            favoritesRepo.getFavoriteServerIdsForProfile(profileName, "live").map { it.toSet() }
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptySet<String>())

    /**
     * The EPG warm-up coroutine, cancelled before relaunch and in onCleared.
     */
    private var warmupJob: Job? = null

    /**
     * This block comes after ui and channelsFlow, so the coroutines it starts see them
     * initialized. viewModelScope dispatches on Main.immediate, so they can begin running before
     * the constructor returns. emittedForId is captured by the autoplay collector and lives as
     * long as the ViewModel.
     */
    init {
        var emittedForId: Int? = null
        launchEpgWarmupWatcher()
        viewModelScope.launch {
            // Reads the saved sort name once per profile. A missing or unknown name falls back to
            // DEFAULT.
            profileStore.selectedProfile
                .flatMapLatest { selectedProfile ->
                    val isKids = selectedProfile == ViewerProfile.Kids
                    callbackFlow {
                        trySend(prefs.getChannelSortOption(isKids))
                        awaitClose()
                    }
                }
                .collect { sortName ->
                    // Restore the sort option saved for the selected profile
                    _channelSortOption.value = ChannelSortOption.values().firstOrNull { it.name == sortName }
                        ?: ChannelSortOption.DEFAULT
                }
        }
        // Waits until a saved id exists and the category list is non-empty, then selects that id.
        viewModelScope.launch {
            combine(
                lastCategoryIdFlow.filterNotNull(),
                categoriesFlow
            ) { lastCatId, categories -> Pair(lastCatId, categories.isNotEmpty()) }
                .filter { (_, hasCategories) -> hasCategories }
                .map { (lastCatId, _) -> lastCatId }
                // Restores the saved category once per saved id, not on each category emission,
                // so a later pick survives hiding or reordering.
                .distinctUntilChanged()
                .collect { catId ->
                    selectedCategory.value = catId
                }
        }
        // Looks up the saved channel_id only among the channels of the emitted page. Autoplay is
        // requested only if the saved channel appears on a page that is emitted.
        viewModelScope.launch {
            combine(
                lastPlayedChannelId.filterNotNull(),
                channelsFlow
            ) { channelId, channels -> Pair(channelId, channels) }
                .filter { (_, channels) -> channels.isNotEmpty() }
                .collect { (channelId, channels) ->
                    // Request autoplay of the last played channel once per channel
                    val channel = channels.firstOrNull { it.channel_id == channelId } ?: return@collect
                    // Prevents a repeat request when the same channel shows up again after a
                    // re-sort or a page change.
                    if (emittedForId != channel.id) {
                        emittedForId = channel.id
                        _autoplayChannel.value = channel
                    }
                }
        }
    }

    /**
     * These getters expose read-only views of the private state.
     */
    fun getCurrentPage(): StateFlow<Int> = currentPage
    fun getPageSize(): StateFlow<Int> = pageSize
    fun getHasMoreChannels(): StateFlow<Boolean> = hasMoreChannels
    fun getChannelSortOption(): StateFlow<ChannelSortOption> = channelSortOption
    fun getSearchResults(): StateFlow<List<ChannelEntity>> = searchResults
    fun getSearchLoading(): StateFlow<Boolean> = searchLoading
    
    fun getAutoplayChannel(): StateFlow<ChannelEntity?> = autoplayChannel

    /**
     * Resets to the first page and clears the grid and the current program from the previous
     * category, then saves the choice for the current profile. lastCategoryIdFlow keeps its old
     * value until the profile changes.
     */
    fun selectCategory(id: Int) = viewModelScope.launch {
        selectedCategory.emit(id)
        _currentPage.value = 0

        epgGridData.emit(emptyList())
        currentProgram.emit(null)

        val isKids = profileStore.selectedProfile.value == ViewerProfile.Kids
        prefs.setLastCategoryId(id, isKids = isKids)
    }

    /**
     * Depends on _hasMoreChannels as last written by channelsFlow. Without an active collector
     * that value may be stale.
     */
    fun loadNextPage() {
        if (!_hasMoreChannels.value) {
            return
        }

        _currentPage.value = _currentPage.value + 1
    }

    fun loadPreviousPage() {
        if (_currentPage.value > 0) {
            _currentPage.value = _currentPage.value - 1
        }
    }

    fun resetPagination() {
        _currentPage.value = 0
    }

    /**
     * Example: 25 channels with size 10 gives (25 - 1) / 10 = page 2. Nothing changes when the
     * list is empty.
     */
    fun loadLastPage() {
        val totalChannels = _currentCategoryChannels.value.size
        val pageSize = _pageSize.value
        if (totalChannels > 0 && pageSize > 0) {
            _currentPage.value = (totalChannels - 1) / pageSize
        }
    }

    /**
     * Triggers the page-follow collector in the first init block.
     */
    fun onChannelSelected(id: Int) = viewModelScope.launch {
        selectedChannel.emit(id)
    }
    
    fun onChannelFocused(ch: ChannelEntity) = viewModelScope.launch {
        focusedChannel.emit(ch)
    }

    fun onSearchRequested() {
    }

    fun onSortRequested() {
    }

    /**
     * Applies the option at once, so channelsFlow re-queries, and then saves it per profile. The
     * current page is kept.
     */
    fun setChannelSortOption(option: ChannelSortOption) = viewModelScope.launch {
        _channelSortOption.value = option
        val isKids = profileStore.selectedProfile.value == ViewerProfile.Kids
        prefs.setChannelSortOption(option.name, isKids = isKids)
    }

    // The search last started; a newer one cancels it, so an older query's results never land.
    private var searchJob: Job? = null

    /**
     * A blank query clears results and returns. A new call cancels the previous search job, as
     * described on searchJob.
     */
    fun searchChannels(query: String) = viewModelScope.launch {
        val isSearchRequested = query.isNotBlank()
        if (!isSearchRequested) {
            _searchResults.value = emptyList()
            _searchLoading.value = false
            return@launch
        }

        _searchLoading.value = true

        val currentCategoryId = selectedCategory.value
        // Served from the shared replay cache when categoriesFlow has already emitted. Otherwise
        // this suspends until it emits.
        val categories = categoriesFlow.firstOrNull() ?: emptyList()
        
        val allChannelsCategoryId = -1
        val favoritesCategoryId = -2
        val recentlyViewedCategoryId = -3
        
        // Replay (-4) is not in this set, so it counts as a real category here. Its id is
        // negative, though, so the search still falls to all groups.
        val hasRealCategory = currentCategoryId != null && 
            currentCategoryId !in setOf(allChannelsCategoryId, favoritesCategoryId, recentlyViewedCategoryId)
        
        // When no real category is selected, the first category is the All Channels entry (-1).
        // That id is not positive, so the search covers all groups.
        val categoryId = when {
            hasRealCategory -> currentCategoryId
            categories.isNotEmpty() -> categories.first().id
            else -> null
        }

        // Only positive ids are searched within one category. For example, with -3 selected,
        // categoryId becomes -1 and searchChannelsAllGroups runs.
        _searchResults.value = if (categoryId != null && categoryId > 0) {
            repo.searchChannelsByCategoryId(categoryId, query)
        } else {
            repo.searchChannelsAllGroups(query)
        }
        _searchLoading.value = false
    }.also { job -> searchJob?.cancel(); searchJob = job }

    fun clearSearchResults() {
        _searchResults.value = emptyList()
    }

    /**
     * Failures are caught and dropped. The current program is reloaded only when the repository
     * reports success.
     */
    fun fetchEpgForChannel(channel: ChannelEntity) = viewModelScope.launch {
        try {
            if (repo.fetchEpgForChannel(channel, 20).isSuccess) {
                refreshCurrentProgram(channel.channel_id)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Loads the program airing now on the given channel from stored EPG data.
     */
    fun refreshCurrentProgram(channelId: String) = viewModelScope.launch {
        currentProgram.emit(repo.getCurrentProgram(channelId))
    }

    /**
     * Works on ui.value.channels, which is only the current page. If ui has no subscriber, its
     * value may still be the initial empty state and the call returns early.
     */
    fun fetchEpgGridForCurrentCategory(forceRefresh: Boolean = false) = viewModelScope.launch {
        val channels = ui.value.channels
        val categoryId = selectedCategory.value
        if (channels.isEmpty() || categoryId == null) {
            return@launch
        }

        val nowSeconds = System.currentTimeMillis() / 1000
        val isKidsProfile = profileStore.selectedProfile.value == ViewerProfile.Kids
        // The persisted timestamp is stored per profile, not per category.
        val persistedLastFetch = prefs.getLastEpgRefreshOnce(isKids = isKidsProfile)
        val memoryLastFetch = epgCacheTimestamps[categoryId]
        // The in-memory timestamp for this category wins; otherwise the persisted per-profile time
        // is used.
        val lastFetch = memoryLastFetch ?: persistedLastFetch
        
        // Seeds the in-memory map so later calls for this category skip the prefs value.
        if (memoryLastFetch == null && persistedLastFetch != null) {
            epgCacheTimestamps[categoryId] = persistedLastFetch
        }
        
        // EPG data younger than three hours is considered fresh
        val fresh = !forceRefresh && lastFetch != null && (nowSeconds - lastFetch < 10800L)

        // When cached programs exist, loading is turned off early so the refetch below runs
        // without a spinner. The finally block turns it off in every case.
        epgGridLoading.emit(true)
        try {
            val (cachedGridData, hasCachedPrograms) = buildGridDataFast(channels)
            if (hasCachedPrograms) {
                epgGridData.emit(cachedGridData)
                epgGridLoading.emit(false)
            }

            // Example: a fetch 7200 seconds ago is under 10800, so it is fresh and returns with
            // the cached grid. Fresh data with no cached programs in the window is fetched again
            // anyway.
            if (fresh && hasCachedPrograms) {
                return@launch
            }

            // After the fetch, the grid is rebuilt from the updated local data and the new time is
            // recorded.
            repo.fetchEpgForChannels(channels, 20)
            recordEpgRefresh(categoryId, System.currentTimeMillis() / 1000)
            val (freshGridData, _) = buildGridDataFast(channels)
            epgGridData.emit(freshGridData)
        } catch (e: Exception) {
        } finally {
            epgGridLoading.emit(false)
        }
    }

    fun clearEpgGrid() = viewModelScope.launch {
        epgGridData.emit(emptyList())
    }

    /**
     * The in-memory time is stored per category, while the persisted time is one value per
     * profile.
     */
    private suspend fun recordEpgRefresh(categoryId: Int, timestampSeconds: Long) {
        epgCacheTimestamps[categoryId] = timestampSeconds
        val isKidsProfile = profileStore.selectedProfile.value == ViewerProfile.Kids
        prefs.setLastEpgRefreshTimestamp(timestampSeconds, isKids = isKidsProfile)
    }

    /**
     * Runs three repository lookups keyed by channel_id, then assembles one entry per channel in
     * input order on Dispatchers.Default. The Boolean is true if any channel has programs in the
     * window.
     */
    private suspend fun buildGridDataFast(
        channels: List<ChannelEntity>
    ): Pair<List<ChannelEpgData>, Boolean> {
        val now = System.currentTimeMillis() / 1000
        // Grid window: 30 minutes back, 3 hours ahead
        val windowStart = now - 1800
        // For example, with now = T the window is [T - 1800, T + 10800].
        val windowEnd = now + 10800
        val channelIds = channels.map { it.channel_id }

        val currentPrograms = repo.getCurrentProgramsForChannels(channelIds, now)
        val nextPrograms = repo.getNextProgramsForChannels(channelIds, now)
        val allPrograms = repo.getProgramsForChannelsByTimeRange(channelIds, windowStart, windowEnd)

        return withContext(Dispatchers.Default) {
            var hasData = false
            val data = channels.map { channel ->
                val current = currentPrograms[channel.channel_id]
                val next = nextPrograms[channel.channel_id]
                val programs = allPrograms[channel.channel_id] ?: emptyList()
                if (programs.isNotEmpty()) {
                    hasData = true
                }
                ChannelEpgData(
                    channel = channel,
                    currentProgram = current,
                    nextProgram = next,
                    programs = programs
                )
            }
            data to hasData
        }
    }

    /**
     * collectLatest cancels a warm-up that is still running when the profile changes.
     */
    private fun launchEpgWarmupWatcher() {
        warmupJob?.cancel()
        warmupJob = viewModelScope.launch {
            profileStore.selectedProfile.collectLatest { profile ->
                val isKids = profile == ViewerProfile.Kids
                warmEpgCacheIfNeeded(isKids)
            }
        }
    }

    /**
     * Returns if the persisted refresh for this profile is at most 10800 seconds old. A missing
     * timestamp counts as 0, so the cache is warmed.
     */
    internal suspend fun warmEpgCacheIfNeeded(isKids: Boolean) {
        val last = prefs.getLastEpgRefreshOnce(isKids) ?: 0L
        val now = System.currentTimeMillis() / 1000
        if (now - last <= 10800L) return

        // Collecting ui here subscribes to it, which starts its upstream. firstOrNull suspends
        // until some state has a category and channels.
        val readyState = ui.filter { state ->
            state.selectedCategoryId != null && state.channels.isNotEmpty()
        }.firstOrNull() ?: return

        // The filter above guarantees a non-null category id at this point.
        val catId = readyState.selectedCategoryId!!
        val channels = readyState.channels
        if (channels.isEmpty()) return
        // Failures from the fetch are swallowed. The timestamp is recorded only on success.
        runCatching {
            repo.fetchEpgForChannels(channels, 20)
        }.onSuccess {
            recordEpgRefresh(catId, System.currentTimeMillis() / 1000)
        }
    }

    fun getCategoryCountsFlow(): StateFlow<Map<Int, Int>> = categoryCountsFlow

    /**
     * Categories that have a custom order come first, sorted by that value, followed by the rest
     * in their original order. Example: A, B, C with orders {C: 0, A: 5} becomes C, A, B. sortBy
     * is stable, so equal values keep their input order.
     */
    private fun applyCustomCategoryOrdering(
        categories: List<CategoryEntity>,
        customOrders: List<CategoryOrderEntity>
    ): List<CategoryEntity> {
        if (customOrders.isEmpty()) {
            return categories
        }
        
        val orderMap = customOrders.associate { it.categoryServerId to it.customOrder }
        val ordered = mutableListOf<Pair<CategoryEntity, Int>>()
        val unordered = mutableListOf<CategoryEntity>()
        
        for (category in categories) {
            val orderValue = orderMap[category.category_id]
            if (orderValue != null) {
                ordered.add(category to orderValue)
            } else {
                unordered.add(category)
            }
        }
        
        if (ordered.size > 1) {
            ordered.sortBy { it.second }
        }
        
        return ordered.map { it.first } + unordered
    }

    fun getAllChannelsFlow(): Flow<List<ChannelEntity>> = allChannelsFlow

    fun getReplayProgramsFlow(): Flow<List<ReplayItem>> = replayProgramsFlow

    fun getUi(): StateFlow<LiveTvUiState> = ui

    /**
     * Saves the channel id and the current category for the profile, then adds the channel to that
     * profile's recently viewed list.
     */
    fun saveLastPlayedChannel(channel: ChannelEntity) = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val isKids = profile == ViewerProfile.Kids
        val profileName = if (isKids) "Kids" else "Me"
        prefs.setLastChannelId(channel.channel_id, isKids = isKids)

        val currentCategoryId = selectedCategory.value
        if (currentCategoryId != null) {
            prefs.setLastCategoryId(currentCategoryId, isKids = isKids)
        }
        
        repo.addToRecentlyViewed(profileName, channel)
    }

    fun toggleFavorite(channel: ChannelEntity) = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        
        // The type "live" matches the type that favoriteChannelIds and isChannelFavorite query.
        favoritesRepo.toggleFavoriteForProfile(
            profileName = profileName,
            type = "live",
            serverId = channel.channel_id,
            name = channel.channel_name,
            icon = channel.channel_icon
        )
    }

    /**
     * Re-subscribes under the new profile name whenever the profile changes.
     */
    fun isChannelFavorite(channelId: String): Flow<Boolean> = profileStore.selectedProfile.flatMapLatest { profile ->
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        favoritesRepo.isFavoriteForProfileFlow(profileName, "live", channelId)
    }

    fun getFavoriteChannels(): Flow<List<ChannelEntity>> = profileStore.selectedProfile.flatMapLatest { profile ->
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        favoritesRepo.getFavoriteLiveChannelsForProfile(profileName)
    }
    
    fun getFavoriteChannelIds(): StateFlow<Set<String>> = favoriteChannelIds

    fun toggleCategoryHidden(category: CategoryEntity) = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        hiddenCategoriesRepo.toggleHidden(
            profileKey = profileName,
            contentType = ContentType.LIVE_TV,
            category = category
        )
    }

    fun isCategoryHidden(categoryServerId: String): Flow<Boolean> = profileStore.selectedProfile.flatMapLatest { profile ->
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        hiddenCategoriesRepo.isHidden(profileName, ContentType.LIVE_TV, categoryServerId)
    }

    fun getHiddenCategories(): Flow<List<HiddenCategoryEntity>> = profileStore.selectedProfile.flatMapLatest { profile ->
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        hiddenCategoriesRepo.observeHiddenCategories(profileName, ContentType.LIVE_TV)
    }

    /**
     * Unlike categoriesFlow, this list keeps hidden categories and ignores custom order, so a
     * hidden category can be unhidden. It has only three specials and no Replay.
     */
    fun getAllCategoriesForHideDialog(): Flow<List<CategoryEntity>> {
        return combine(
            repo.channelCategories(),
            profileStore.selectedProfile,
            profileStore.kidsCategories(ContentFilterType.LiveTv)
        ) { cats, profile, allowed ->
            val allChannelsCat = CategoryEntity(-1, 0, "all_channels", "📺 All Channels", -1)
            val favoritesCat = CategoryEntity(-2, 0, "favorites", "⭐ Favorites", -2)
            val recentlyViewedCat = CategoryEntity(-3, 0, "recently_viewed", "🕒 Recently Viewed", -3)
            listOf(allChannelsCat, favoritesCat, recentlyViewedCat) + filterSeriesCategories(cats, profile, allowed)
        }
    }

    /**
     * Applies the same filtering, hiding and ordering as categoriesFlow, without the special
     * entries. The move methods pass this list to the repository.
     */
    fun getAllCategoriesForReorderDialog(): Flow<List<CategoryEntity>> {
        return combine(
            repo.channelCategories(),
            profileStore.selectedProfile,
            profileStore.kidsCategories(ContentFilterType.LiveTv),
            profileStore.selectedProfile.flatMapLatest { profile ->
                val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
                hiddenCategoriesRepo.observeHiddenCategoryIds(profileName, ContentType.LIVE_TV)
            },
            profileStore.selectedProfile.flatMapLatest { profile ->
                val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
                categoryOrderRepo.observeOrders(profileName, ContentType.LIVE_TV)
            }
        ) { cats, profile, allowed, hiddenIds, customOrders ->
            val filteredCategories = filterSeriesCategories(cats, profile, allowed)
            val visibleCategories = filteredCategories.filter { it.category_id !in hiddenIds }
            applyCustomCategoryOrdering(visibleCategories, customOrders)
        }
    }

    /**
     * Takes one snapshot of the reorder list. How newPosition is read is up to categoryOrderRepo.
     */
    fun moveCategoryToPosition(category: CategoryEntity, newPosition: Int) = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        
        val allCategories = getAllCategoriesForReorderDialog().first()
        
        categoryOrderRepo.moveCategoryToPosition(
            profileName = profileName,
            contentType = ContentType.LIVE_TV,
            categoryServerId = category.category_id,
            newPosition = newPosition,
            allCategories = allCategories
        )
    }

    /**
     * Like the other move methods, this reads the current reorder list once and passes it with the
     * profile name to the repository. The categoriesFlow collector then sees the new order.
     */
    fun moveCategoryUp(category: CategoryEntity) = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        
        val allCategories = getAllCategoriesForReorderDialog().first()
        
        categoryOrderRepo.moveCategoryUp(
            profileName = profileName,
            contentType = ContentType.LIVE_TV,
            categoryServerId = category.category_id,
            allCategories = allCategories
        )
    }

    fun moveCategoryDown(category: CategoryEntity) = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        
        val allCategories = getAllCategoriesForReorderDialog().first()
        
        categoryOrderRepo.moveCategoryDown(
            profileName = profileName,
            contentType = ContentType.LIVE_TV,
            categoryServerId = category.category_id,
            allCategories = allCategories
        )
    }

    fun moveCategoryToTop(category: CategoryEntity) = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        
        val allCategories = getAllCategoriesForReorderDialog().first()
        
        categoryOrderRepo.moveCategoryToTop(
            profileName = profileName,
            contentType = ContentType.LIVE_TV,
            categoryServerId = category.category_id,
            allCategories = allCategories
        )
    }

    fun moveCategoryToBottom(category: CategoryEntity) = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        
        val allCategories = getAllCategoriesForReorderDialog().first()
        
        categoryOrderRepo.moveCategoryToBottom(
            profileName = profileName,
            contentType = ContentType.LIVE_TV,
            categoryServerId = category.category_id,
            allCategories = allCategories
        )
    }

    /**
     * Clears this profile's custom live TV order.
     */
    fun resetCategoryOrder() = viewModelScope.launch {
        val profile = profileStore.selectedProfile.value
        val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
        
        categoryOrderRepo.resetToDefaultOrder(
            profileName = profileName,
            contentType = ContentType.LIVE_TV
        )
    }

    fun debugCatchUpData() = viewModelScope.launch {
        try {
            repo.getAllCatchUpPrograms(1000)
        } catch (e: Exception) {
        }
    }

    /**
     * Keeps the current selection if it is still listed, otherwise uses the stored id if listed,
     * otherwise the first entry. Example: current 42 hidden, stored 7 listed, so 7 is chosen; if
     * neither is listed, -1 (All Channels) is chosen. The value is written only when it changes.
     */
    private fun ensureCategorySelection(cats: List<CategoryEntity>) {
        val current = selectedCategory.value
        if (cats.isEmpty()) {
            if (current != null) selectedCategory.value = null
            return
        }

        val stored = lastCategoryIdFlow.value
        val target = when {
            current != null && cats.any { it.id == current } -> current
            stored != null && cats.any { it.id == stored } -> stored
            else -> cats.first().id
        }
        if (current == null || target != current) {
            selectedCategory.value = target
        }
    }
    
    /**
     * Clears the in-memory EPG state and search results and cancels the warm-up. Coroutines in
     * viewModelScope are cancelled by the framework as well.
     */
    override fun onCleared() {
        super.onCleared()
        epgCacheTimestamps.clear()
        epgGridData.value = emptyList()
        _searchResults.value = emptyList()
        warmupJob?.cancel()
        warmupJob = null
    }
}
