/*
 * Exercises LiveTvViewModel, MoviesViewModel and SeriesViewModel against an in-memory Room
 * database that activateAndSync fills from the ProxyStandIn server. Each test builds a view model
 * through liveTv, movies or series, which record it in built. It subscribes to that model's state
 * through watched and polls with awaitMain until the expected state appears, then asserts. setUp
 * must start the server before activateAndSync, because the catalogue is synced from it. tearDown
 * cancels the collecting scope and every built view model's scope before it closes the database.
 */
package com.lornerel.tv.ui

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lornerel.data.LiveTvPrefs
import com.lornerel.data.SettingsPrefs
import com.lornerel.data.db.AppDatabase
import com.lornerel.data.db.inMemoryDb
import com.lornerel.data.model.SeriesEntity
import com.lornerel.data.remote.ProxyApi
import com.lornerel.data.repo.CategoryOrderRepository
import com.lornerel.data.repo.FavoritesRepository
import com.lornerel.data.repo.HiddenCategoriesRepository
import com.lornerel.data.repo.LiveTvRepository
import com.lornerel.data.repo.MoviesRepository
import com.lornerel.data.repo.SeriesRepository
import com.lornerel.tv.activateAndSync
import com.lornerel.tv.awaitMain
import com.lornerel.tv.profile.ContentFilterType
import com.lornerel.tv.profile.ProfileStore
import com.lornerel.tv.profile.ViewerProfile
import com.lornerel.tv.security.ActivationPrefs
import com.lornerel.tv.startStandIn
import com.lornerel.tv.ui.livetv.LiveTvViewModel
import com.lornerel.tv.ui.movies.MoviesViewModel
import com.lornerel.tv.ui.series.SeriesViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.ProxyStandIn

/** The Live TV, Movies and Series view models, built as their routes build them, over a catalogue synced from the stand-in. */
@Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class ContentViewModelsTest {
    private lateinit var server: ProxyStandIn
    private lateinit var db: AppDatabase
    /**
     * Every view model built in one test shares this store, so a kids filter or profile set on it
     * at the start of a test is seen by each of them.
     */
    private lateinit var profileStore: ProfileStore
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    // Collects the view models' state as a screen would, so their WhileSubscribed flows run.
    private val screen = CoroutineScope(Dispatchers.Main)
    /**
     * The view models are constructed directly, not through a ViewModelStore, so nothing else
     * would clear them; tearDown uses this list to cancel their scopes.
     */
    private val built = mutableListOf<ViewModel>()

    @Before
    fun setUp() {
        // Started before the sync on the next lines, since the catalogue every test asserts on is
        // synced from this server.
        server = startStandIn()
        db = inMemoryDb()
        // The names, ids and counts the tests expect, such as the News category with two channels
        // or series "301" with two seasons, all come from this synced content.
        activateAndSync(context, db)
        profileStore = ProfileStore(HiddenCategoriesRepository(db.hiddenCategoryDao()))
    }

    @After
    fun tearDown() {
        // Cancelled first so that the collectors started by watched stop before the database they
        // read from is closed.
        screen.cancel()
        // Their flows would otherwise outlive the database and hold Room's query threads.
        built.forEach { it.viewModelScope.cancel() }
        db.close()
        server.stop()
    }

    /**
     * A new repository for each call, but every copy works over the same db, so a favourite
     * written through one view model is visible to another.
     */
    private fun favorites() = FavoritesRepository(db.favoriteDao(), db.channelDao(), db.movieDao(), db.seriesDao())

    /**
     * Built directly from repositories over the shared db and profileStore, then recorded in built
     * so tearDown can cancel it.
     */
    private fun liveTv() = LiveTvViewModel(
        liveTvRepository = LiveTvRepository(db, ProxyApi.create(), ActivationPrefs(context)),
        favoritesRepository = favorites(),
        hiddenCategoriesRepository = HiddenCategoriesRepository(db.hiddenCategoryDao()),
        categoryOrderRepository = CategoryOrderRepository(db.categoryOrderDao()),
        liveTvPrefs = LiveTvPrefs(context),
        profileStore = profileStore,
    ).also { built += it }

    private fun movies() = MoviesViewModel(
        MoviesRepository(db, ProxyApi.create()),
        favorites(),
        HiddenCategoriesRepository(db.hiddenCategoryDao()),
        CategoryOrderRepository(db.categoryOrderDao()),
        profileStore,
        SettingsPrefs(context),
    ).also { built += it }

    /**
     * Unlike movies(), this sets the STB context as soon as the model is built, so series tests
     * can fetch seasons and episodes without a separate call.
     */
    private fun series() = SeriesViewModel(
        repository = SeriesRepository(db, ProxyApi.create()),
        favoritesRepository = favorites(),
        hiddenCategoriesRepository = HiddenCategoriesRepository(db.hiddenCategoryDao()),
        categoryOrderRepository = CategoryOrderRepository(db.categoryOrderDao()),
        profileStore = profileStore,
        settingsPrefs = SettingsPrefs(context),
    ).also { it.setStbContext(CODE, STB, MODEL); built += it }

    /**
     * Returns the same StateFlow after launching a no-op collector on screen. Callers keep reading
     * value from it, and the collector lives until tearDown cancels screen.
     */
    private fun <T> StateFlow<T>.watched(): StateFlow<T> = also { flow -> screen.launch { flow.collect {} } }

    @Test
    fun categoryShowsItsChannelsAndCount() {
        val vm = liveTv()
        val ui = vm.getUi().watched()
        val counts = vm.getCategoryCountsFlow().watched()
        // Categories load asynchronously after the first subscription, so the test waits for News
        // before it looks it up by name.
        awaitMain { ui.value.categories.any { it.category_name == "News" } }
        val news = ui.value.categories.first { it.category_name == "News" }
        // Selects by the category's local id, which is also the key of the counts map read below.
        vm.selectCategory(news.id)
        // Selection, the channel list and the counts update separately, so all three are awaited
        // together before the test asserts on any of them.
        awaitMain { ui.value.selectedCategoryId == news.id && ui.value.channels.isNotEmpty() && counts.value.isNotEmpty() }
        assertEquals(listOf("World News 24", "City News"), ui.value.channels.map { it.channel_name })
        // Counts are keyed by category id; News holds the two channels listed above.
        assertEquals(2, counts.value[news.id])
    }

    @Test
    fun favouriteChannelAppearsUnderFavorites() {
        val vm = liveTv()
        val ui = vm.getUi().watched()
        val cityNews = runBlocking { db.channelDao().getByChannelId("102")!! }
        // The write is not awaited here; the wait below covers it, because the list stays empty
        // until the favourite is stored.
        vm.toggleFavorite(cityNews)
        // In LiveTvViewModel, -2 is the favorites selection, as this test's assertion shows; in
        // SeriesViewModel the same number selects recently viewed.
        vm.selectCategory(-2)
        awaitMain { ui.value.selectedCategoryId == -2 && ui.value.channels.isNotEmpty() }
        assertEquals(listOf("102"), ui.value.channels.map { it.channel_id })
    }

    @Test
    fun currentProgrammeOfAChannelComesFromItsEpg() {
        val vm = liveTv()
        val ui = vm.getUi().watched()
        vm.fetchEpgForChannel(runBlocking { db.channelDao().getByChannelId("101")!! })
        awaitMain { ui.value.currentProgram != null }
        // Converted to seconds to match start_time and end_time; with now at 1000, a programme
        // from 900 to 1100 passes and one ending at 1000 does not.
        val now = System.currentTimeMillis() / 1000
        val program = ui.value.currentProgram!!
        assertEquals("101", program.channel_id)
        assertTrue(program.start_time <= now && now < program.end_time)
    }

    @Test
    fun kidsProfileSeesOnlyItsAllowedCategories() {
        // Set before the profile is selected and before the view model is built, so the first list
        // the model emits is already filtered.
        profileStore.setKidsCategories(ContentFilterType.Movies, setOf("22"))
        profileStore.selectProfile(ViewerProfile.Kids)
        val ui = movies().ui.watched()
        awaitMain { ui.value.categories.any { it.category_id == "22" } }
        // The two leading pseudo-categories stay in the list, and only the server category "22"
        // remains after them, so the kids filter removes server categories only.
        assertEquals(listOf("favorites", "recently_viewed", "22"), ui.value.categories.map { it.category_id })
    }

    @Test
    fun hiddenCategoryLeavesTheListAndComesBack() {
        val vm = movies()
        val ui = vm.ui.watched()
        awaitMain { ui.value.categories.any { it.category_id == "21" } }
        val drama = ui.value.categories.first { it.category_id == "21" }
        // The entity is captured before hiding because it can no longer be found in the list
        // afterwards; toggling it a second time must restore it.
        vm.toggleCategoryHidden(drama)
        awaitMain { ui.value.categories.none { it.category_id == "21" } }
        vm.toggleCategoryHidden(drama)
        awaitMain { ui.value.categories.any { it.category_id == "21" } }
    }

    @Test
    fun emptyFavoritesAreEmptyNotRefreshing() {
        val ui = movies().ui.watched()
        // Favorites, the first selection, holds nothing yet.
        awaitMain { ui.value.selectedCategoryId == -1 }
        // With -1, the favorites selection, holding nothing, items is empty while refreshing is
        // false, so an empty list can be told apart from one still loading.
        assertTrue(ui.value.items.isEmpty())
        assertFalse(ui.value.refreshing)
    }

    @Test
    fun movieDetailsAreFetchedOnFirstOpen() {
        val vm = movies()
        // movies() leaves the STB context unset, so it is set here before ensureDetailsFor asks
        // for the details.
        vm.setStbContext(CODE, STB, MODEL)
        val movie = runBlocking { db.movieDao().getByServerId("201")!! }
        vm.ensureDetailsFor(movie.id)
        // The plot is read back from the database row, so the wait depends on the stored movie,
        // not on any UI state.
        awaitMain { runBlocking { db.movieDao().getByLocalId(movie.id)!!.plot } != null }
        assertEquals("A courier crosses the city in one night.", runBlocking { db.movieDao().getByLocalId(movie.id)!!.plot })
    }

    @Test
    fun reorderedCategoryKeepsItsPlace() {
        val vm = series()
        val ui = vm.ui.watched()
        awaitMain { ui.value.categories.size == 3 }
        vm.moveCategoryToTop(ui.value.categories.first { it.category_id == "31" })
        awaitMain { ui.value.categories.map { it.category_id } == listOf("31", "30", "32") }
        // A view model made again, as when the screen is opened again, reads the saved order.
        val reopened = series().ui.watched()
        awaitMain { reopened.value.categories.size == 3 }
        assertEquals(listOf("31", "30", "32"), reopened.value.categories.map { it.category_id })
    }

    @Test
    fun recentlyViewedSeriesKeepsTheLatestFive() {
        // A sixth series, one more than the list holds.
        runBlocking { db.seriesDao().upsertAll(listOf(SeriesEntity(category_id = 1, series_id = "399", series_name = "Extra", series_icon = null))) }
        // Sorted by series_id, so they are viewed in the order 301, 302, 311, 321, 322, 399;
        // keeping the latest five, newest first, drops 301.
        val all = runBlocking { db.seriesDao().getByServerIds(listOf("301", "302", "311", "321", "322", "399")) }.sortedBy { it.series_id }
        val vm = series()
        val ui = vm.ui.watched()
        all.forEach { s ->
            val job = vm.trackSeriesViewed(s)
            // Each tracking job finishes before the next begins, so the viewing times are written
            // in order.
            awaitMain { job.isCompleted }
            Thread.sleep(2) // distinct viewing times
        }
        vm.selectCategory(-2)
        awaitMain { ui.value.selectedCategoryId == -2 && ui.value.series.isNotEmpty() }
        assertEquals(listOf("399", "322", "321", "311", "302"), ui.value.series.map { it.series_id })
        // Only five rows remain stored for the profile, so the sixth view removed the oldest row
        // rather than just hiding it from the list.
        assertEquals(5, runBlocking { db.recentlyViewedSeriesDao().getCountForProfile("Me") })
    }

    @Test
    fun episodesAreFetchedOnFirstOpen() {
        val vm = series()
        val harbor = runBlocking { db.seriesDao().getByServerId("301")!! }
        vm.ensureSeasons(harbor)
        // Seasons and episodes are read separately, so both must be non-empty before either is
        // asserted.
        awaitMain { vm.getEpisodes(harbor).isNotEmpty() && vm.getSeasons(harbor).isNotEmpty() }
        assertEquals(listOf("1", "2"), vm.getSeasons(harbor))
        assertEquals(listOf("The Night Shift", "Low Tide", "New Captain", "Fog"), vm.getEpisodes(harbor).map { it.episode_name })
    }

    /**
     * Passed to setStbContext by series() and by the movie details test; CODE is also the
     * activation code the other tests use.
     */
    private companion object {
        const val CODE = "100200300"
        const val STB = "STB-0001"
        const val MODEL = "AndroidTV"
    }
}
