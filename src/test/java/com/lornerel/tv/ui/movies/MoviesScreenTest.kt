package com.lornerel.tv.ui.movies

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.lornerel.data.SettingsPrefs
import com.lornerel.data.db.AppDatabase
import com.lornerel.data.db.inMemoryDb
import com.lornerel.data.model.MovieEntity
import com.lornerel.data.remote.ProxyApi
import com.lornerel.data.repo.CategoryOrderRepository
import com.lornerel.data.repo.FavoritesRepository
import com.lornerel.data.repo.HiddenCategoriesRepository
import com.lornerel.data.repo.MoviesRepository
import com.lornerel.data.sync.SyncManager
import com.lornerel.data.sync.SyncRepository
import com.lornerel.tv.profile.ProfileStore
import com.lornerel.tv.ComposeHostDeclared
import com.lornerel.tv.startStandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.ProxyStandIn
import java.time.Duration

/** MoviesScreen with its view model built as MoviesRoute builds it, over a catalogue synced from the stand-in. */
@Config(application = android.app.Application::class, qualifiers = "w960dp-h540dp-land")
@RunWith(RobolectricTestRunner::class)
class MoviesScreenTest {
    private val rule = createAndroidComposeRule<ComponentActivity>()
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(ComposeHostDeclared()).around(rule)
    private lateinit var server: ProxyStandIn
    private lateinit var db: AppDatabase
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        server = startStandIn()
        db = inMemoryDb()
        runBlocking { SyncManager(SyncRepository(db, ProxyApi.create()), Dispatchers.IO).runFullSync(CODE, STB, MODEL) {}.getOrThrow() }
    }

    @After
    fun tearDown() {
        db.close()
        server.stop()
    }

    private fun show(initialMovie: MovieEntity? = null) {
        val vm = MoviesViewModel(
            MoviesRepository(db, ProxyApi.create()),
            FavoritesRepository(db.favoriteDao(), db.channelDao(), db.movieDao(), db.seriesDao()),
            HiddenCategoriesRepository(db.hiddenCategoryDao()),
            CategoryOrderRepository(db.categoryOrderDao()),
            ProfileStore(HiddenCategoriesRepository(db.hiddenCategoryDao())),
            SettingsPrefs(context),
        )
        vm.setStbContext(CODE, STB, MODEL)
        rule.setContent { MoviesScreen(vm, {}, {}, {}, {}, initialMovie) }
    }

    // The player moves on with the main looper's clock and reports progress on the composition's
    // clock, so both advance together; IO work runs on its own threads.
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            rule.mainClock.advanceTimeBy(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    private fun shown(text: String) = rule.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /** Every text on screen, in layout order. */
    private fun texts() = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

    private fun findPlayer(view: View): Player? = (view as? PlayerView)?.player
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findPlayer(group.getChildAt(it)) } }

    /**
     * Robolectric's AudioTrack takes a whole stream at once, so playback would end at once. With
     * audio output off the player keeps to its own clock, which [await] advances step by step.
     */
    private fun playOnTestClock() {
        var player: Player? = null
        await { findPlayer(rule.activity.window.decorView).also { player = it } != null }
        player!!.trackSelectionParameters = player!!.trackSelectionParameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, true).build()
    }

    private fun movie(serverId: String) = runBlocking { db.movieDao().getByServerId(serverId)!! }

    @Test
    fun initialMovieOpensItsDetailsAndSavedProgressComesBackAsResume() {
        show(initialMovie = movie("211"))
        // The cast is not in the catalogue: it comes with the details fetched on opening.
        await { shown("Eva Lind, Paul Marr") }
        rule.onNodeWithText("Play").performClick()
        playOnTestClock()
        await { (movie("211").continue_watch ?: 0) > 0 }
        // Back twice leaves the player (at once, before it reaches the end); the detail offers to resume.
        repeat(2) { rule.activity.onBackPressedDispatcher.onBackPressed() }
        await { shown("Resume") }
    }

    @Test
    fun categoryShowsItsMoviesAndCountSortsByNameAndAFavouriteAppearsUnderFavorites() {
        show()
        await { shown("Action") }
        rule.onNodeWithText("Action").performClick()
        await { shown("Night Runner") }
        rule.onNode(hasText("Action") and hasText("3")).assertExists()
        assertEquals(listOf("Night Runner", "Iron Harbor", "Last Signal"), texts().filter { it in ACTION })

        rule.onNodeWithContentDescription("Sort movies").performClick()
        rule.onNodeWithText("Name").performClick()
        await { texts().filter { it in ACTION } == ACTION.sorted() }

        rule.onNodeWithText("Iron Harbor").performClick()
        await { shown("Add to Favorites") }
        rule.onNodeWithText("Add to Favorites").performClick()
        await { shown("Remove from Favorites") }
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.onNodeWithText("\u2b50 Favorites").performClick()
        await { texts().filter { it in ACTION } == listOf("Iron Harbor") }
    }

    @Test
    fun searchFindsAMovieAndOpensIt() {
        show()
        rule.onNodeWithContentDescription("Search movies").performClick()
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.EditableText)).performTextInput("harbor")
        await { shown("Iron Harbor") }
        rule.onNodeWithText("Iron Harbor").performClick()
        await { shown("Lee Park, Mia Stone") }
    }

    @Test
    fun hiddenAndReorderedCategoriesChangeTheRail() {
        show()
        await { shown("Drama") }
        rule.onNodeWithContentDescription("Hide Categories").performClick()
        rule.onNode(hasText("Drama") and hasText("Shown")).performClick()
        await { shown("Hidden") }
        Espresso.pressBack()
        await { !shown("Drama") }

        rule.onNodeWithContentDescription("Reorder Categories").performClick()
        await { shown("1.") }
        // Right moves the selected (first) category one place down.
        rule.onNodeWithText("1.").performKeyInput { pressKey(Key.DirectionRight) }
        await { texts().filter { it in RAIL } == listOf("Kids Movies", "Action", "Kids Movies", "Action") }
        rule.onNodeWithText("Done").performClick()
        await { texts().filter { it in RAIL } == listOf("Kids Movies", "Action") }
    }

    private companion object {
        const val CODE = "100200300"
        const val STB = "STB-0001"
        const val MODEL = "AndroidTV"
        val ACTION = listOf("Night Runner", "Iron Harbor", "Last Signal")
        val RAIL = setOf("Action", "Drama", "Kids Movies")
    }
}
