/*
 * Checks how ActivationViewModel reacts to a refused code, and to an unreachable server after a
 * successful activation. It uses an ActivateRepository over ActivationPrefs, with a ProxyStandIn
 * server answering. Both tests first activate with a good code and wait for activated, then change
 * the conditions. Each compares the saved prefs with what was stored before.
 */
package com.lornerel.tv.ui.activation

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lornerel.data.remote.ProxyApi
import com.lornerel.tv.DeviceIdManager
import com.lornerel.tv.auth.ActivateRepository
import com.lornerel.tv.awaitMain
import com.lornerel.tv.security.ActivationInfo
import com.lornerel.tv.security.ActivationPrefs
import com.lornerel.tv.startStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.ProxyStandIn

// The manifest's LorneRelApplication only sets up image loading, which these tests don't use.
@Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class ActivationViewModelTest {
    private lateinit var server: ProxyStandIn
    private lateinit var prefs: ActivationPrefs
    private lateinit var vm: ActivationViewModel

    @Before
    fun setUp() {
        server = startStandIn()
        val context = ApplicationProvider.getApplicationContext<Context>()
        prefs = ActivationPrefs(context)
        // As ActivationRoute builds it and initialises it.
        vm = ActivationViewModel(ActivateRepository(ProxyApi.create(), prefs))
        vm.init(DeviceIdManager.getPreferredDeviceId(context), "AndroidTV")
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun refusedCodeClearsTheActivationAndKeepsTheSavedCode() {
        vm.onCodeChange("100200300")
        vm.activate()
        // Waits so that the second attempt starts from a saved activation.
        awaitMain { vm.ui.value.activated }

        vm.onCodeChange("999999999")
        vm.activate()
        awaitMain { vm.ui.value.error != null }
        assertEquals("Invalid activation code", vm.ui.value.error)
        assertFalse(vm.ui.value.activated)
        // A refusal resets the saved info to a default ActivationInfo, while savedCode on the next
        // line still returns the last good code.
        assertEquals(ActivationInfo(), prefs.getInfo())
        assertEquals("100200300", prefs.savedCode())
    }

    @Test
    fun unreachableProxyLeavesTheActivationInPlace() {
        vm.onCodeChange("100200300")
        vm.activate()
        awaitMain { vm.ui.value.activated }
        val saved = prefs.getInfo()

        // The silent activation of the next start, with the proxy out of reach: no refusal, so
        // the device stays activated.
        server.stop()
        // Called with the code saved by the first activation, as a silent activation would use it.
        vm.activateSilently("100200300")
        awaitMain { vm.ui.value.error != null }
        assertFalse(vm.ui.value.activated)
        // The prefs still equal the snapshot taken before the server stopped, even though the UI
        // no longer reports activated.
        assertEquals(saved, prefs.getInfo())
    }
}
