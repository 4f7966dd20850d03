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
import androidx.test.core.app.ApplicationProvider
import com.lornerel.data.remote.ProxyApi
import com.lornerel.data.sync.SyncManager
import com.lornerel.tv.AppContainer
import com.lornerel.tv.profile.ViewerProfile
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
 * Activation, Sync, Account and the update dialog as their routes in MainActivity build them:
 * the same view models and calls, over the stand-in proxy.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land")
class ScreensTest {
    @get:Rule
    val compose = createComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val data = File("stubs/data")
    private lateinit var server: ProxyStandIn
    private lateinit var container: AppContainer

    @Before
    fun startStandIn() {
        server = ProxyStandIn.start(0, data)
        System.setProperty(ProxyApi.BASE_URL_PROPERTY, "http://127.0.0.1:${server.port()}")
        container = AppContainer(app)
    }

    @After
    fun stopStandIn() = server.stop()

    // The view models answer from network threads, which the compose rule does not wait for.
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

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
        compose.onNodeWithText("Activate").performClick()
        compose.onNodeWithText("Enter activation code").assertExists()

        compose.onNode(hasSetTextAction()).performTextInput("999000111")
        compose.onNodeWithText("Activate").performClick()
        compose.waitUntil(10_000) { viewModel.ui.value.let { !it.loading && it.error != null } }
        compose.onNodeWithText(viewModel.ui.value.error!!).assertExists()

        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("100200300")
        compose.onNodeWithText("Activate").performClick()
        compose.waitUntil(10_000) { viewModel.ui.value.success }
        assertEquals("100200300", container.activationPrefs.getInfo().code)
    }

    @Test
    fun syncFailsThenRetrySucceeds() {
        activate("100200300")
        val info = container.activationPrefs.getInfo()
        val viewModel = SyncViewModel(
            container.database,
            SyncManager(container.syncRepository, Dispatchers.IO),
            container.syncStatusStore,
        )
        val run = { viewModel.run(info.code!!, info.stbId!!, MODEL) }
        compose.setContent {
            val state by viewModel.ui.collectAsState()
            SyncScreen(state = state, onRetry = run)
        }
        val port = server.port()
        server.stop()
        compose.runOnIdle { run() }
        waitForText("Retry")

        server = ProxyStandIn.start(port, data)
        compose.onNodeWithText("Retry").performClick()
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
        listOf(DEVICE_ID, "100200300", "Active", "Me").forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test
    fun updateDialogDownloadsThenInstalls() {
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
        compose.runOnIdle { viewModel.checkForUpdate(showDialogIfAvailable = true, isManualCheck = true) }
        waitForText("Download")
        compose.onNodeWithText("Download").performClick()
        waitForText("Install")
        compose.onNodeWithText("Install").performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)
    }

    private companion object {
        const val DEVICE_ID = "a1b2c3d4e5f60718"
        const val MODEL = "AndroidTV"
    }
}
