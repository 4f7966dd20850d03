package com.lornerel.tv

import android.app.Application
import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.view.drawToBitmap
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lornerel.data.KidsPrefs
import com.lornerel.data.remote.ProxyApi
import com.lornerel.tv.auth.ActivateRepository
import com.lornerel.tv.security.ActivationPrefs
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.ProxyStandIn

/**
 * The program as MainActivity starts it, over the stand-in proxy: one test a job. The README's
 * start command (build/start.sh) runs [firstStartLandsOnActivation] against a stand-in it started
 * as its own process, whose address it passes as proxy.base.url.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private var server: ProxyStandIn? = null
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun setUp() {
        // The start command passes its own server's address; otherwise a stand-in runs in-process.
        if (System.getProperty(ProxyApi.BASE_URL_PROPERTY) == null) server = startStandIn()
        // The preferences DataStore outlives each test's app in this JVM.
        runBlocking { KidsPrefs(app).setKidsModeEnabled(false) }
    }

    @After
    fun tearDown() {
        if (::scenario.isInitialized) scenario.close()
        server?.let { it.stop(); System.clearProperty(ProxyApi.BASE_URL_PROPERTY) }
    }

    private fun launch() {
        // Robolectric starts the manifest's providers on first use: this runs WorkManager's initializer.
        app.contentResolver.acquireContentProviderClient("com.lornerel.tv.androidx-startup")!!.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    private fun waitFor(text: String) = waitFor(hasText(text))

    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(20_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    private fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /** The start offers the stand-in's update; Later closes the dialog. */
    private fun laterUpdate() {
        waitFor("Later")
        compose.onNodeWithText("Later").performClick()
    }

    // As a previous run's activation leaves it.
    private fun activateSaved() =
        runBlocking { ActivateRepository(ProxyApi.create(), ActivationPrefs(app)).activate(GOOD_CODE, "STB-0001", "AndroidTV", null).getOrThrow() }

    private fun activateWithGoodCode() {
        launch()
        laterUpdate()
        compose.onNode(hasSetTextAction()).performTextInput(GOOD_CODE)
        compose.onNodeWithText("Activate").performClick()
    }

    @Test
    fun firstStartLandsOnActivation() {
        launch()
        waitFor("Activate this device")
        waitFor("Update available")
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("Screen texts:\n" + texts.joinToString("\n") { "  $it" })
        val png = File("target/start-screen.png")
        scenario.onActivity { activity ->
            png.outputStream().use { activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screen saved as ${png.absolutePath}")
    }

    @Test
    fun goodCodeLeadsThroughSyncToHome() {
        activateWithGoodCode()
        waitFor(HOME)
        compose.onNodeWithText("6 channels").assertExists()
        // Sync opened again from Home runs anew rather than leaving on the earlier sync's result:
        // with the proxy gone, it stays and offers Retry.
        server!!.stop()
        compose.onNodeWithText("Sync").performClick()
        waitFor("Retry")
    }

    @Test
    fun savedActivationStartsSilentlyOnHome() {
        activateSaved()
        launch()
        waitFor(HOME)
        compose.onNodeWithText("Activate this device").assertDoesNotExist()
    }

    @Test
    fun homeOpensEachScreenAndBackReturns() {
        activateSaved()
        launch()
        laterUpdate()
        // Entry, what only its screen shows, and the Back presses that leave it (Live TV, Movies and
        // Series ask for a second one).
        listOf(
            Triple("Live TV", hasText("Hide categories"), 2),
            Triple("Movies", hasContentDescription("Search movies"), 2),
            Triple("Series", hasText("Sort"), 2),
            Triple("Search", hasSetTextAction(), 1),
            Triple("Settings", hasText("Kids Profile"), 1),
            Triple("Account", hasText("Activation code"), 1),
        ).forEach { (entry, shown, backs) ->
            waitFor(HOME)
            compose.onNodeWithText(entry).performClick()
            waitFor(shown)
            repeat(backs) { back(); compose.waitForIdle() }
        }
        waitFor(HOME)
    }

    @Test
    fun kidsProfileSeesOnlyItsAllowedCategories() {
        runBlocking {
            KidsPrefs(app).setKidsModeEnabled(true)
            KidsPrefs(app).setAllowedLiveTvCategories(setOf("12"))
        }
        activateWithGoodCode()
        waitFor("Who's Watching?")
        compose.onNodeWithContentDescription("Kids").performClick()
        waitFor(HOME)
        compose.onNodeWithText("Live TV").performClick()
        // Of the server's categories, only the allowed one is listed.
        waitFor("Kids (2)")
        listOf("News (2)", "Sports (2)").forEach { compose.onNodeWithText(it).assertDoesNotExist() }
    }

    @Test
    fun searchOpensTheChosenMovieOnItsScreen() {
        activateWithGoodCode()
        waitFor(HOME)
        compose.onNodeWithText("Search").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("Iron")
        compose.onNode(hasText("Search") and hasClickAction()).performClick()
        waitFor("Iron Harbor")
        compose.onNodeWithText("Iron Harbor").performClick()
        // The cast comes with the details the proxy serves for it.
        waitFor("Lee Park, Mia Stone")
    }

    private companion object {
        const val GOOD_CODE = "100200300"
        const val HOME = "Channels, movies, series"
    }
}
