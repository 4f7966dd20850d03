package com.lornerel.tv.update

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.lornerel.data.UpdatePrefs
import com.lornerel.data.remote.ProxyApi
import com.lornerel.tv.awaitMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.ProxyStandIn
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UpdateViewModelTest {
    @get:Rule val tmp = TemporaryFolder()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val prefs = UpdatePrefs(app)
    private var server: ProxyStandIn? = null

    @After
    fun tearDown() {
        server?.stop()
    }

    /** The stand-in on a copy of its data, offering [versionCode] (5 is newer than the app's 4). */
    private fun offer(versionCode: Int) {
        val data = tmp.newFolder("data")
        File(System.getProperty("stubs.dir") ?: "stubs", "data").copyRecursively(data, overwrite = true)
        val props = data.resolve("update.properties")
        props.writeText(props.readText().replace(Regex("version_code=\\d+"), "version_code=$versionCode"))
        server = ProxyStandIn.start(0, data)
        System.setProperty(ProxyApi.BASE_URL_PROPERTY, "http://127.0.0.1:${server!!.port()}/")
    }

    /** As LorneRelTvApp's factory builds it. */
    private fun viewModel() = UpdateViewModel(UpdateRepository(ProxyApi.create(), prefs), AppUpdateManager(app))

    /** Runs one check and waits until the proxy has answered (the check time is then stored). */
    private fun UpdateViewModel.check(manual: Boolean) {
        val before = prefs.lastUpdateCheckTime
        checkForUpdate(showDialogIfAvailable = true, isManualCheck = manual)
        awaitMain { prefs.lastUpdateCheckTime != before }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun newerVersionOpensTheDialogThenDownloadsAndInstallsThroughTheFileProvider() {
        offer(5)
        val vm = viewModel()
        vm.check(manual = false)
        assertTrue(vm.showUpdateDialog.value)
        assertEquals("1.4", vm.updateInfo.value?.latestVersion)

        vm.downloadUpdate()
        awaitMain { vm.downloadState.value is AppUpdateManager.DownloadState.Downloaded }
        val file = (vm.downloadState.value as AppUpdateManager.DownloadState.Downloaded).file
        assertEquals(File(app.cacheDir, "updates"), file.parentFile)
        assertEquals(File(tmp.root, "data/update-1.4.apk").length(), file.length())
        assertEquals(5, prefs.downloadingVersionCode)

        vm.installUpdate()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("content", intent.data?.scheme)
        assertEquals("com.lornerel.tv.fileprovider", intent.data?.authority)
        assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun sameVersionShowsTheNoUpdateMessageOnAManualCheckOnly() {
        offer(4)
        val vm = viewModel()
        vm.check(manual = false)
        assertFalse(vm.showNoUpdateMessage.value)
        assertFalse(vm.showUpdateDialog.value)

        vm.check(manual = true)
        assertTrue(vm.showNoUpdateMessage.value)
        assertFalse(vm.showUpdateDialog.value)

        // The app acknowledges the message once shown; it goes away after three seconds.
        vm.showNoUpdateAcknowledged()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertTrue(vm.showNoUpdateMessage.value)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertFalse(vm.showNoUpdateMessage.value)
    }

    @Test
    fun ignoredVersionStaysQuietAtStartButAManualCheckStillOffersIt() {
        offer(5)
        val first = viewModel()
        first.check(manual = false)
        first.ignoreThisVersion()
        assertFalse(first.showUpdateDialog.value)

        // A later start, past the check interval.
        prefs.lastUpdateCheckTime = 0L
        val next = viewModel()
        next.check(manual = false)
        assertFalse(next.showUpdateDialog.value)
        assertEquals(null, next.updateInfo.value)

        next.check(manual = true)
        assertTrue(next.showUpdateDialog.value)
    }
}
