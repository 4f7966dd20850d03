package com.lornerel.tv.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ApplicationProvider
import com.lornerel.data.db.AppDatabase
import com.lornerel.data.sync.SyncManager
import com.lornerel.tv.AppContainer
import com.lornerel.tv.startStandIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import standin.ProxyStandIn
import java.time.Duration

/**
 * The Movies and Series screens' tests: a catalogue synced from the stand-in, the AppContainer
 * whose parts the routes hand to the view models, and the screen in a compose test rule.
 */
abstract class VodScreenTest {
    protected val rule = createAndroidComposeRule<ComponentActivity>()
    @get:Rule
    val rules = withComponentActivity(rule)
    private lateinit var server: ProxyStandIn
    protected lateinit var container: AppContainer
    protected val db: AppDatabase get() = container.database

    @Before
    fun setUpCatalogue() {
        server = startStandIn()
        container = AppContainer(ApplicationProvider.getApplicationContext())
        runBlocking { SyncManager(container.syncRepository, Dispatchers.IO).runFullSync(CODE, STB, MODEL) {}.getOrThrow() }
    }

    @After
    fun tearDownCatalogue() {
        db.close()
        server.stop()
    }

    // The player moves on with the main looper's clock and reports progress on the composition's
    // clock, so both advance together; IO work runs on its own threads.
    protected fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            rule.mainClock.advanceTimeBy(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    protected fun shown(text: String) = rule.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /** Every text on screen, in layout order. */
    protected fun texts() = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

    protected fun back() = rule.activity.onBackPressedDispatcher.onBackPressed()

    private fun findPlayer(view: View): Player? = (view as? PlayerView)?.player
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findPlayer(group.getChildAt(it)) } }

    /**
     * Robolectric's AudioTrack takes a whole stream at once, so playback would end at once. With
     * audio output off the player keeps to its own clock, which [await] advances step by step.
     */
    protected fun playOnTestClock() {
        var player: Player? = null
        await { findPlayer(rule.activity.window.decorView).also { player = it } != null }
        player!!.trackSelectionParameters = player!!.trackSelectionParameters.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, true).build()
    }

    protected companion object {
        const val CODE = "100200300"
        const val STB = "STB-0001"
        const val MODEL = "AndroidTV"
    }
}
