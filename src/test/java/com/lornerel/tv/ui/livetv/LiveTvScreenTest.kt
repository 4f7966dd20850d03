/*
 * Composes LiveTvScreen with a LiveTvViewModel obtained through viewModel and a factory, a
 * SharedPlayerController, and an in-memory database synced from a ProxyStandIn server. Tests drive
 * it with clicks and key presses. They read the player's currentUrl to see which stream started,
 * the view model's ui state for selection and page contents, and node texts for what is shown.
 * setUp empties the live TV DataStore after the sync, so a last channel or category only applies
 * where a test writes one itself before calling show. One test composes ChannelInfoBanner on its
 * own, without the screen.
 */
package com.lornerel.tv.ui.livetv

import android.content.Context
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.test.core.app.ApplicationProvider
import com.lornerel.data.LiveTvPrefs
import com.lornerel.data.db.AppDatabase
import com.lornerel.data.db.inMemoryDb
import com.lornerel.data.liveTvDataStore
import com.lornerel.data.model.ChannelEntity
import com.lornerel.data.model.ProgramEntity
import com.lornerel.data.remote.ProxyApi
import com.lornerel.data.repo.CategoryOrderRepository
import com.lornerel.data.repo.FavoritesRepository
import com.lornerel.data.repo.HiddenCategoriesRepository
import com.lornerel.data.repo.LiveTvRepository
import com.lornerel.tv.player.SharedPlayerController
import com.lornerel.tv.profile.ProfileStore
import com.lornerel.tv.security.ActivationPrefs
import com.lornerel.tv.activateAndSync
import com.lornerel.tv.awaitMain
import com.lornerel.tv.startStandIn
import com.lornerel.tv.ui.withComponentActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.ProxyStandIn

/**
 * The Live TV screen as LiveTvRoute composes it (its view model built with the route's arguments,
 * the shared live player, the autoplay request), over a catalogue synced from the stand-in.
 */
@OptIn(ExperimentalTestApi::class)
@Config(application = android.app.Application::class, qualifiers = "w960dp-h540dp-land")
@RunWith(RobolectricTestRunner::class)
class LiveTvScreenTest {
    private val compose = createComposeRule()

    @get:Rule
    val rules = withComponentActivity(compose)

    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var server: ProxyStandIn
    private lateinit var db: AppDatabase
    /**
     * A new player for each test, released in tearDown before the database closes.
     */
    private lateinit var player: SharedPlayerController
    /**
     * Assigned inside the composition by show, so a test must call show before reading vm.
     */
    private lateinit var vm: LiveTvViewModel

    @Before
    fun setUp() {
        server = startStandIn()
        db = inMemoryDb()
        activateAndSync(context, db)
        // The prefs store outlives a test: no last channel or category carries over.
        runBlocking { context.liveTvDataStore.edit { it.clear() } }
        player = SharedPlayerController(context)
    }

    @After
    fun tearDown() {
        player.release()
        db.close()
        server.stop()
    }

    // The route's view model and arguments; the activity's store clears it (and its work) at the end.
    private val factory = viewModelFactory {
        // The block runs only when viewModel first asks for the model, by which time setUp has
        // assigned db.
        initializer {
            // One HiddenCategoriesRepository serves both the view model and its ProfileStore.
            val hidden = HiddenCategoriesRepository(db.hiddenCategoryDao())
            LiveTvViewModel(
                liveTvRepository = LiveTvRepository(db, ProxyApi.create(), ActivationPrefs(context)),
                favoritesRepository = FavoritesRepository(db.favoriteDao(), db.channelDao(), db.movieDao(), db.seriesDao()),
                hiddenCategoriesRepository = hidden,
                categoryOrderRepository = CategoryOrderRepository(db.categoryOrderDao()),
                liveTvPrefs = LiveTvPrefs(context),
                profileStore = ProfileStore(hidden),
            )
        }
    }

    /** What LiveTvRoute composes: the screen, and the initial channel handed on as an autoplay request. */
    private fun show(initialChannel: ChannelEntity? = null, startInFullScreen: Boolean = false, onConsumed: () -> Unit = {}) =
        compose.setContent {
            // The activity's store returns the same instance on every recomposition.
            vm = viewModel(factory = factory)
            // Keyed on the channel's id, so the request is sent once rather than on every
            // recomposition; with no channel, nothing is requested.
            LaunchedEffect(initialChannel?.id) { initialChannel?.let { vm.requestAutoplay(it) } }
            LiveTvScreen(vm, player, startInFullScreen, onFullScreenConsumed = onConsumed, onBack = {})
        }

    private fun channel(id: String) = runBlocking { db.channelDao().getByChannelId(id)!! }

    /**
     * With present set to false, it waits for the text to disappear instead.
     */
    private fun waitFor(text: String, present: Boolean = true) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present
    }

    @Test
    fun categoryListsItsChannelsAndSelectingOnePlaysItsStream() {
        show()
        // The label is the category name followed by its channel count.
        waitFor("News (2)")
        compose.onNodeWithText("News (2)").performClick()
        // Sport One disappearing shows the list has left the earlier category before News's
        // channels are checked.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Sport One").fetchSemanticsNodes().isEmpty() }
        waitFor("City News")
        compose.onNodeWithText("World News 24").assertExists()

        compose.onNodeWithText("City News").performClick()
        compose.waitForIdle()
        // waitForIdle lets the click's effect settle before the player's URL is compared with the
        // channel's stream.
        assertEquals(channel("102").channel_url, player.currentUrl)
    }

    @Test
    fun autoplayRequestPlaysItsChannelFullScreenAndUpZapsToTheNext() {
        val start = channel("101")
        var consumed = false
        show(initialChannel = start, startInFullScreen = true, onConsumed = { consumed = true })
        // Waits for both the stream to start and the full-screen request to be marked consumed.
        compose.waitUntil(10_000) { player.currentUrl == start.channel_url && consumed }

        // Up plays the channel after it on the page ("All Channels").
        awaitMain(10_000) { vm.getUi().value.channels.size > 1 }
        val page = vm.getUi().value.channels
        // The channel right after the starting one on the page; if the start sits at index 0, the
        // next channel is page[1].
        val next = page[page.indexOfFirst { it.id == start.id } + 1]
        // Sent to the root node, so the key reaches the screen regardless of which node has focus.
        compose.onRoot().performKeyInput { pressKey(Key.DirectionUp) }
        compose.waitUntil(10_000) { player.currentUrl == next.channel_url }
    }

    @Test
    fun infoBannerMeasuresTheProgrammeThatArrivesWhileItShows() {
        // Held in compose state, so assigning it later recomposes the banner.
        var program by mutableStateOf<ProgramEntity?>(null)
        compose.setContent { ChannelInfoBanner(channel = channel("101"), currentProgram = program) }
        val now = System.currentTimeMillis() / 1000
        // Starts 1800 s ago and ends 1800 s from now, so 1800 out of 3600 seconds have passed,
        // which gives 50%.
        program = ProgramEntity(channel_id = "101", start_time = now - 1800, end_time = now + 1800, title = "Half way")
        // The next one-second tick measures it.
        compose.mainClock.advanceTimeBy(1_100)
        waitFor("50%")
    }

    @Test
    fun channelSearchListsTheMatchingChannelAndPickingItPlaysIt() {
        show()
        waitFor("Sport One")
        compose.onNodeWithText("Search").performClick()
        // The lowercase query still finds "Arena Sports", so matching here ignores case, while
        // "Sport One" must not match.
        compose.onNode(hasSetTextAction()).performTextInput("aren")
        // Limits matches to nodes inside the dialog, since "Search" and the channel names also
        // appear on the screen behind it.
        val inDialog = hasAnyAncestor(isDialog())
        compose.onNode(hasText("Search") and inDialog).performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Arena Sports") and inDialog).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("Sport One") and inDialog).assertDoesNotExist()

        compose.onNode(hasText("Arena Sports") and inDialog).performClick()
        compose.waitUntil(10_000) { player.currentUrl == channel("112").channel_url }
    }

    @Test
    fun favouriteShowsUnderFavorites() {
        show()
        waitFor("Sport One")
        compose.onNodeWithText("Sport One").performClick()
        // Marking the selected channel as a favourite puts the ★ prefix on its row.
        compose.onNodeWithText("☆ Favorite").performClick()
        waitFor("★ Sport One")
        compose.onNodeWithText("⭐ Favorites").performClick()
        // City News disappearing shows the list has switched to favourites only.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("City News").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("★ Sport One").assertExists()
    }

    @Test
    fun hidingACategoryRemovesItAndKeepsTheChosenOne() {
        // Kids, saved by an earlier visit, is restored; News is then picked.
        val kids = runBlocking { db.categoryDao().getLocalIdsByServerIds(listOf("12")).single() }
        // Written after setUp cleared the store and before show, so the view model starts on Kids.
        runBlocking { LiveTvPrefs(context).setLastCategoryId(kids, isKids = false) }
        show()
        awaitMain { vm.getUi().value.selectedCategoryId == kids }
        compose.onNodeWithText("News (2)").performClick()
        waitFor("City News")
        compose.onNodeWithText("Hide categories").performClick()
        // A ticked entry in the hide list; clicking it hides Sports.
        waitFor("☑ Sports")
        compose.onNodeWithText("☑ Sports").performClick()
        // Sports' own entry leaves the category list, while News stays, as checked next.
        waitFor("Sports (2)", present = false)
        compose.onNodeWithText("☐ Sports").assertExists()
        compose.onNodeWithText("News (2)").assertExists()
        // Waits until the view model's list no longer holds server id "11", the Sports category
        // hidden above.
        awaitMain { vm.getUi().value.categories.none { it.category_id == "11" } }
        compose.waitForIdle()
        compose.onNodeWithText("City News").assertExists()
        // Cartoon Time must not be shown, so the list did not fall back to another category after
        // the hide.
        compose.onNodeWithText("Cartoon Time").assertDoesNotExist()
    }

    @Test
    fun guideShowsTheCurrentProgramme() {
        show()
        waitFor("World News 24")
        compose.onNodeWithText("World News 24").performClick()
        compose.onNodeWithText("Guide").performClick()
        // A separate repository over the same db reads the programme that the view model stored.
        val repo = LiveTvRepository(db, ProxyApi.create(), ActivationPrefs(context))
        var current: String? = null
        // The view model stores the fetched EPG and resumes on the main looper, which awaitMain runs.
        awaitMain(10_000) { current = runBlocking { repo.getCurrentProgram("101")?.title }; current != null }
        waitFor(current!!)
        // The guide's grid data is also filled once the EPG is stored.
        assertTrue(vm.getUi().value.epgGridData.isNotEmpty())
    }
}
