/*
 * Renders HomeScreen over HomeDashboardViewModel, with a database built by DbModule and synced
 * from a ProxyStandIn server. It checks the dashboard's channel, programme and counts, and that
 * its entries call the right callbacks. The last channel is saved in LiveTvPrefs before the view
 * model is built, so the dashboard has a channel to show. Each callback appends a label to opened,
 * letting the test assert which callbacks ran and in what order. tearDown cancels the view model's
 * scope before it closes the database.
 */
package com.lornerel.tv.ui.home

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.lornerel.data.LiveTvPrefs
import com.lornerel.data.db.AppDatabase
import com.lornerel.data.db.DbModule
import com.lornerel.data.remote.ProxyApi
import com.lornerel.data.repo.HiddenCategoriesRepository
import com.lornerel.data.repo.LiveTvRepository
import com.lornerel.tv.activateAndSync
import com.lornerel.tv.awaitMain
import com.lornerel.tv.profile.ProfileStore
import com.lornerel.tv.security.ActivationPrefs
import com.lornerel.tv.startStandIn
import com.lornerel.tv.ui.livetv.rememberLivePlayerController
import com.lornerel.tv.ui.sync.SyncStatusStore
import com.lornerel.tv.ui.withComponentActivity
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.ProxyStandIn

// The manifest's LorneRelApplication only sets up image loading, which Home does not need.
@Config(application = android.app.Application::class, qualifiers = "w960dp-h540dp-land")
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules = withComponentActivity(compose)

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: ProxyStandIn
    private lateinit var db: AppDatabase
    /**
     * Assigned in the test body rather than setUp, because it must be built after the last channel
     * has been saved.
     */
    private lateinit var vm: HomeDashboardViewModel

    @Before
    fun setUp() {
        server = startStandIn()
        // Built through DbModule.build rather than the in-memory database the other view model
        // tests use.
        db = DbModule.build(context)
        activateAndSync(context, db)
    }

    @After
    fun tearDown() {
        // The view model's flows follow the process-wide DataStore: stop them before the next test.
        vm.viewModelScope.cancel()
        db.close()
        server.stop()
    }

    @Test
    fun showsTheLastPlayedChannelAndCountsAndItsEntriesCallTheirCallbacks() {
        val liveTvPrefs = LiveTvPrefs(context)
        // As Live TV saves the channel it plays.
        runBlocking { liveTvPrefs.setLastChannelId("112", isKids = false) }
        val hidden = HiddenCategoriesRepository(db.hiddenCategoryDao())
        // As LorneRelTvApp's factory builds it.
        vm = HomeDashboardViewModel(
            channelDao = db.channelDao(),
            movieDao = db.movieDao(),
            seriesDao = db.seriesDao(),
            categoryDao = db.categoryDao(),
            liveTvRepository = LiveTvRepository(db, ProxyApi.create(), ActivationPrefs(context)),
            hiddenCategoriesRepository = hidden,
            syncStatusStore = SyncStatusStore(context),
            liveTvPrefs = liveTvPrefs,
            profileStore = ProfileStore(hidden),
            activationInfo = ActivationPrefs(context).getInfo(),
        )
        // Holds callback labels in the order the callbacks ran.
        val opened = mutableListOf<String>()
        compose.setContent {
            val state by vm.state.collectAsState()
            // A player controller remembered in the composition is handed to the screen.
            HomeScreen(
                state = state,
                livePlayerController = rememberLivePlayerController(),
                onOpenMovies = { opened += "Movies" },
                onOpenSeries = { opened += "Series" },
                onTriggerBackgroundSync = { opened += "Sync" },
                onOpenLiveTv = { fullScreen -> opened += if (fullScreen) "Live TV full screen" else "Live TV" },
                onOpenAccount = { opened += "Account" },
                onOpenSettings = { opened += "Settings" },
                onOpenSearch = { opened += "Search" },
                onExitApp = { opened += "Exit" },
            )
        }
        // The programme comes from the stand-in's EPG, fetched once the channel is known.
        // awaitMain runs the main looper, where the view model resumes after the fetch; compose.waitUntil does not.
        awaitMain(30_000) { vm.state.value.currentProgram != null }
        // Asserted only after the wait above, which ensures the programme was fetched for the
        // saved channel.
        val program = vm.state.value.currentProgram!!
        assertEquals("112", program.channel_id)
        // Each string must be a node's full text; the three counts come from the synced catalogue.
        listOf("Arena Sports", "SPORTS", program.title, "6 channels", "7 movies", "5 series").forEach {
            compose.onNodeWithText(it).assertExists()
        }

        // The other entries are opened from MainActivityTest; the mini player opens Live TV full screen.
        listOf("LIVE", "Sync").forEach { compose.onNodeWithText(it).performClick() }
        // "LIVE" calls onOpenLiveTv with fullScreen true, so its label differs from an ordinary
        // Live TV open.
        assertEquals(listOf("Live TV full screen", "Sync"), opened)

        // Back once only warns; Back again exits.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Press Back again to exit").assertExists()
        // Still "Sync" after the first Back, so the warning called no callback.
        assertEquals("Sync", opened.last())
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        // The second Back calls onExitApp.
        assertEquals("Exit", opened.last())
    }
}
