package com.lornerel.tv.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornerel.data.LiveTvPrefs
import com.lornerel.data.db.CategoryDao
import com.lornerel.data.db.ChannelDao
import com.lornerel.data.db.MovieDao
import com.lornerel.data.db.SeriesDao
import com.lornerel.data.model.ChannelEntity
import com.lornerel.data.model.ContentType
import com.lornerel.data.model.ProgramEntity
import com.lornerel.data.repo.HiddenCategoriesRepository
import com.lornerel.data.repo.LiveTvRepository
import com.lornerel.tv.profile.ContentFilterType
import com.lornerel.tv.profile.ProfileStore
import com.lornerel.tv.profile.ViewerProfile
import com.lornerel.tv.security.ActivationInfo
import com.lornerel.tv.ui.sync.SyncStatusStore
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

/**
 * What Home shows: the profile, how much content it can browse, and the channel of the mini
 * player with its category and the programme on air. [latestChannel] is null before any sync.
 */
data class HomeDashboardState(
    val profileName: String = ViewerProfile.Adults.key,
    val channelCount: Int = 0,
    val movieCount: Int = 0,
    val seriesCount: Int = 0,
    val latestChannel: ChannelEntity? = null,
    val categoryName: String? = null,
    val currentProgram: ProgramEntity? = null,
)

/**
 * Home's state for the selected profile. Counts cover the categories the profile browses: the
 * Kids profile only its allowed ones, and no profile its hidden ones. The mini player's channel is
 * the one last played under this profile, else the latest synced one, as long as its category is
 * one the profile browses.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class HomeDashboardViewModel(
    private val channelDao: ChannelDao,
    private val movieDao: MovieDao,
    private val seriesDao: SeriesDao,
    private val categoryDao: CategoryDao,
    private val liveTvRepository: LiveTvRepository,
    private val hiddenCategoriesRepository: HiddenCategoriesRepository,
    syncStatusStore: SyncStatusStore,
    private val liveTvPrefs: LiveTvPrefs,
    private val profileStore: ProfileStore,
    activationInfo: ActivationInfo,
) : ViewModel() {

    private val liveCategoryIds = visibleCategoryIds(LIVE_TYPE, ContentFilterType.LiveTv, ContentType.LIVE_TV)

    private val lastPlayedChannel: Flow<ChannelEntity?> = profileStore.selectedProfile
        .flatMapLatest { liveTvPrefs.getLastChannelIdFlow(isKids = it == ViewerProfile.Kids) }
        .flatMapLatest { id -> if (id == null) flowOf(null) else channelDao.observeByChannelId(id) }

    private val latestChannel: Flow<ChannelEntity?> = combine(
        liveCategoryIds,
        lastPlayedChannel,
        channelDao.observeLatestChannel(),
    ) { ids, lastPlayed, latest ->
        listOfNotNull(lastPlayed, latest).firstOrNull { it.category_id in ids }
    }.distinctUntilChanged()

    // The channel shows at once with its category; its programme follows once its EPG is fetched.
    private val nowPlaying: Flow<HomeDashboardState> = latestChannel.transformLatest { channel ->
        if (channel == null) {
            emit(HomeDashboardState())
            return@transformLatest
        }
        val shown = HomeDashboardState(
            latestChannel = channel,
            categoryName = categoryDao.getById(channel.category_id)?.category_name,
            currentProgram = liveTvRepository.getCurrentProgram(channel.channel_id),
        )
        emit(shown)
        // A failed fetch leaves the EPG already stored, so the programme above stays.
        if (liveTvRepository.fetchEpgForChannel(channel, EPG_LIMIT).isSuccess) {
            emit(shown.copy(currentProgram = liveTvRepository.getCurrentProgram(channel.channel_id)))
        }
    }

    val state: StateFlow<HomeDashboardState> = combine(
        profileStore.selectedProfile,
        liveCategoryIds.flatMapLatest { channelDao.observeCountByCategories(it) },
        visibleCategoryIds(MOVIE_TYPE, ContentFilterType.Movies, ContentType.MOVIES)
            .flatMapLatest { movieDao.observeCountByCategories(it) },
        visibleCategoryIds(SERIES_TYPE, ContentFilterType.Series, ContentType.SERIES)
            .flatMapLatest { seriesDao.observeCountByCategories(it) },
        nowPlaying,
    ) { profile, channels, movies, series, playing ->
        playing.copy(profileName = profile.key, channelCount = channels, movieCount = movies, seriesCount = series)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, HomeDashboardState())

    /** Local ids of the categories of [type] that the selected profile browses. */
    private fun visibleCategoryIds(type: Int, filter: ContentFilterType, contentType: ContentType): Flow<List<Int>> =
        profileStore.selectedProfile.flatMapLatest { profile ->
            combine(
                categoryDao.observeByType(type),
                profileStore.kidsCategories(filter),
                hiddenCategoriesRepository.observeHiddenCategoryIds(profile.key, contentType),
            ) { categories, kidsIds, hiddenIds ->
                categories
                    .filter { (profile != ViewerProfile.Kids || it.category_id in kidsIds) && it.category_id !in hiddenIds }
                    .map { it.id }
            }
        }.distinctUntilChanged()

    private companion object {
        // Category types as the sync stores them.
        const val LIVE_TYPE = 1
        const val MOVIE_TYPE = 2
        const val SERIES_TYPE = 3
        const val EPG_LIMIT = 20
    }
}
