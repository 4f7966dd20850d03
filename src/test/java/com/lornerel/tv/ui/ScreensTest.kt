/*
 * Drives the Activation, Sync and Account screens and the update dialog in a compose rule. Each
 * one is fed by a view model or data from an AppContainer built over the application, with a
 * ProxyStandIn server answering its requests. Tests set the content directly, act through clicks
 * or view model calls, then wait with waitForText, because the answers arrive on other threads.
 * setUp and tearDown both empty FileProvider's static root cache, so no test sees roots left by
 * another. The Sync test stops the server and restarts it on the same port to produce a failed run
 * followed by a successful retry.
 */
package com.lornerel.tv.ui

import android.app.Application
import android.content.Intent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.lornerel.data.sync.SyncManager
import com.lornerel.tv.AppContainer
import com.lornerel.tv.profile.ViewerProfile
import com.lornerel.tv.security.ActivationInfo
import com.lornerel.tv.startStandIn
import com.lornerel.tv.ui.account.AccountScreen
import com.lornerel.tv.ui.activation.ActivationScreen
import com.lornerel.tv.ui.activation.ActivationViewModel
import com.lornerel.tv.ui.sync.SyncScreen
import com.lornerel.tv.ui.sync.SyncViewModel
import com.lornerel.tv.update.UpdateDialog
import com.lornerel.tv.update.UpdateViewModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.ProxyStandIn

/**
 * Activation, Sync, Account and the update dialog with the view models and calls their routes in
 * MainActivity use, over the stand-in proxy.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class ScreensTest {
    /**
     * Not registered with JUnit itself; only the rule that withComponentActivity builds around it,
     * declared below, is.
     */
    private val compose = createComposeRule()

    @get:Rule
    val rules = withComponentActivity(compose)

    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var server: ProxyStandIn
    private lateinit var container: AppContainer

    @Before
    fun setUp() {
        server = startStandIn()
        // A fresh container for each test, created after the server is up.
        container = AppContainer(app)
        // Cleared before each test as well as after it, so a test never starts with roots cached
        // by a previous one.
        clearFileProviderRoots()
    }

    @After
    fun tearDown() {
        server.stop()
        clearFileProviderRoots()
    }

    /**
     * FileProvider keeps each authority's roots in a static cache that outlives Robolectric's
     * per-test data folder; cleared so that each test's install resolves its own cache folder.
     */
    private fun clearFileProviderRoots() =
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()

    // The view models answer from network threads, which the compose rule does not wait for.
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Activates through the repository instead of the screen, so tests that need an activated
     * device begin with ActivationInfo already saved; getOrThrow fails the test on an error
     * result.
     */
    private fun activate(code: String) = runBlocking {
        container.activationRepository.activate(code, DEVICE_ID, MODEL, null).getOrThrow()
    }

    @Test
    fun activationAnswersAnEmptyARefusedAndAGoodCode() {
        val viewModel = ActivationViewModel(container.activationRepository)
        viewModel.init(DEVICE_ID, MODEL)
        compose.setContent {
            val state by viewModel.ui.collectAsState()
            ActivationScreen(state = state, onCodeChange = viewModel::onCodeChange, onActivate = { viewModel.activate() })
        }
        // Clicked with nothing entered, which must produce the "Enter activation code" message.
        compose.onNodeWithText("Activate").performClick()
        compose.onNodeWithText("Enter activation code").assertExists()

        // A code the server refuses.
        compose.onNode(hasSetTextAction()).performTextInput("999000111")
        compose.onNodeWithText("Activate").performClick()
        waitForText("Invalid activation code")

        // Cleared so the good code replaces the refused one instead of being appended to it.
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("100200300")
        compose.onNodeWithText("Activate").performClick()
        waitForText("Device activated")
        // The whole saved ActivationInfo is compared, so every field the server returned must have
        // been stored.
        assertEquals(ActivationInfo(true, 100, "100200300", "STB-0001", "4102444800"), container.activationPrefs.getInfo())
    }

    @Test
    fun syncShowsItsErrorThenRetrySucceeds() {
        activate("100200300")
        // Read after activation, so code and stbId are set; the !! in run would throw otherwise.
        val info = container.activationPrefs.getInfo()
        val viewModel = SyncViewModel(
            container.database,
            SyncManager(container.syncRepository, Dispatchers.IO),
            container.syncStatusStore,
        )
        // The same lambda starts the first run and is the retry callback, so the retry repeats the
        // exact same request.
        val run = { viewModel.run(info.code!!, info.stbId!!, MODEL) }
        compose.setContent {
            val state by viewModel.ui.collectAsState()
            SyncScreen(state = state, onRetry = run)
        }
        // The proxy is unreachable for the first run and back for the retry.
        val port = server.port()
        server.stop()
        // Started through runOnIdle so that the first run begins only after the content has been
        // composed.
        compose.runOnIdle { run() }
        waitForText("Retry")

        // Restarted on the port saved before stopping, so requests from the app reach it again;
        // its data comes from the stubs.dir property, or "stubs" if that property is unset.
        server = ProxyStandIn.start(port, File(System.getProperty("stubs.dir") ?: "stubs", "data"))
        compose.onNodeWithText("Retry").performClick()
        // Checked right after the click and before "All set!", so the indeterminate progress bar
        // must show while the retry is running.
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
        waitForText("All set!")
    }

    @Test
    fun accountShowsTheSavedActivation() {
        activate("100200300")
        compose.setContent {
            AccountScreen(
                activationInfo = container.activationPrefs.getInfo(),
                deviceId = DEVICE_ID,
                currentProfile = ViewerProfile.Adults,
                onSwitchProfile = {},
                onBack = {},
            )
        }
        // Each string must be the full text of some node on the Account screen.
        listOf(DEVICE_ID, "100200300", "Active", "Me").forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test
    fun updateDialogDownloadsThenInstalls() {
        // The content below shows the dialog only while showUpdateDialog is true and updateInfo is
        // non-null.
        val viewModel = UpdateViewModel(container.updateRepository, container.appUpdateManager)
        compose.setContent {
            val updateInfo by viewModel.updateInfo.collectAsState()
            val showUpdateDialog by viewModel.showUpdateDialog.collectAsState()
            val downloadState by viewModel.downloadState.collectAsState()
            if (showUpdateDialog && updateInfo != null) {
                UpdateDialog(
                    updateInfo = updateInfo!!,
                    downloadState = downloadState,
                    onDownload = { viewModel.downloadUpdate() },
                    onInstall = { viewModel.installUpdate() },
                    onLater = { viewModel.laterUpdate() },
                    onIgnore = { viewModel.ignoreThisVersion() },
                    onDismiss = { viewModel.dismissUpdateDialog() },
                )
            }
        }
        // With showDialogIfAvailable set, an update found by this check turns showUpdateDialog on;
        // runOnIdle waits until the content has been composed.
        compose.runOnIdle { viewModel.checkForUpdate(showDialogIfAvailable = true, isManualCheck = true) }
        waitForText("Download")
        compose.onNodeWithText("Download").performClick()
        // "Install" replaces "Download" only once the download has finished.
        waitForText("Install")
        compose.onNodeWithText("Install").performClick()
        // Robolectric records started activities instead of launching them, so the install is seen
        // as an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
    }

    /**
     * DEVICE_ID is sent with every activation and must show on the Account screen.
     */
    private companion object {
        const val DEVICE_ID = "a1b2c3d4e5f60718"
        const val MODEL = "AndroidTV"
    }
}
