/*
 * Tests the global search over a database filled by activateAndSync from the server that
 * startStandIn starts. setUp builds the database, syncs it, then builds a ProfileStore and the
 * SearchViewModel over that database's DAOs. The first test goes through the composed
 * SearchScreen. The second calls the view model directly under a Kids profile. tearDown cancels
 * the view model's scope before closing the database and stops the server last.
 */
package com.lornerel.tv.ui.search

import android.content.Context
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.lornerel.data.db.AppDatabase
import com.lornerel.data.db.DbModule
import com.lornerel.data.repo.HiddenCategoriesRepository
import com.lornerel.tv.activateAndSync
import com.lornerel.tv.awaitMain
import com.lornerel.tv.profile.ContentFilterType
import com.lornerel.tv.profile.ProfileStore
import com.lornerel.tv.profile.ViewerProfile
import com.lornerel.tv.startStandIn
import com.lornerel.tv.ui.withComponentActivity
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.ProxyStandIn

/** The global search as SearchRoute builds and shows it, over the stand-in's synced catalogue. */
// The manifest's LorneRelApplication is not needed: image loading falls back to the default loader.
@Config(application = android.app.Application::class, qualifiers = "w960dp-h540dp-land")
@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {
    /**
     * Compose rule that is wrapped by withComponentActivity into the single rule JUnit applies.
     */
    private val compose = createComposeRule()

    @get:Rule
    val rules = withComponentActivity(compose)

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: ProxyStandIn
    private lateinit var db: AppDatabase
    private lateinit var profileStore: ProfileStore
    /**
     * The view model is built in setUp over the freshly synced database, one per test.
     */
    private lateinit var vm: SearchViewModel

    @Before
    fun setUp() {
        server = startStandIn()
        db = DbModule.build(context)
        // This runs only after the server is started and the database is built, so the search has
        // data to query.
        activateAndSync(context, db)
        profileStore = ProfileStore(HiddenCategoriesRepository(db.hiddenCategoryDao()))
        // The view model shares profileStore with the test, so Kids filters set on it restrict
        // this view model's results.
        vm = SearchViewModel(db.channelDao(), db.movieDao(), db.seriesDao(), db.categoryDao(), profileStore)
    }

    @After
    fun tearDown() {
        // Its flows would otherwise outlive the database and hold Room's query threads.
        vm.viewModelScope.cancel()
        // The database is closed only after the view model's scope is cancelled on the line above.
        db.close()
        server.stop()
    }

    @Test
    fun findsAChannelAMovieAndASeriesByPartOfTheName() {
        compose.setContent {
            val state by vm.state.collectAsState()
            // The state is collected as Compose state, so the screen recomposes with each result.
            // The four empty lambdas are callbacks these tests leave unused.
            SearchScreen(state, vm::updateQuery, vm::executeSearch, {}, {}, {}, {})
        }
        // Requiring a click action picks the button rather than any other node whose text is
        // "Search".
        val searchButton = compose.onNode(hasText("Search") and hasClickAction())
        // An empty query runs no search.
        searchButton.performClick()
        // The searched flag stays false after a click with an empty query.
        assertFalse(vm.state.value.searched)

        // "ar" matches inside names regardless of case: Arena Sports, Harbor Precinct and Iron
        // Harbor. Sport One has no "ar" and must stay absent.
        compose.onNode(hasSetTextAction()).performTextInput("ar")
        searchButton.performClick()
        // The search runs asynchronously, so this waits up to 5 s for the movie result before
        // checking the channel and the series.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Iron Harbor").fetchSemanticsNodes().isNotEmpty() }
        listOf("Arena Sports", "Harbor Precinct").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Sport One").assertDoesNotExist()
    }

    @Test
    fun kidsProfileFindsOnlyItsAllowedCategories() {
        // As the Kids profile is applied: its allowed categories (server ids) become the filters.
        profileStore.setKidsCategories(ContentFilterType.LiveTv, setOf("12"))
        profileStore.setKidsCategories(ContentFilterType.Movies, setOf("22"))
        profileStore.setKidsCategories(ContentFilterType.Series, setOf("32"))
        // The Kids profile is selected only after its filters are set.
        profileStore.selectProfile(ViewerProfile.Kids)

        // The one-letter query matches widely, so any result outside the allowed categories would
        // show up in the lists below.
        vm.updateQuery("t")
        vm.executeSearch()
        // This waits on the main thread until the view model marks the search as done.
        awaitMain { vm.state.value.searched }
        val state = vm.state.value
        // The channels and series are expected in the listed order.
        assertEquals(listOf("Cartoon Time", "Little Learners"), state.channels.map { it.channel_name })
        assertEquals(listOf("Tiny Dragon"), state.movies.map { it.movie_name })
        assertEquals(listOf("Forest Band", "Robot Friends"), state.series.map { it.series_name })
    }
}
