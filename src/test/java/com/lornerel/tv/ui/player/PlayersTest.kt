package com.lornerel.tv.ui.player

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.test.core.app.ApplicationProvider
import com.lornerel.tv.player.SharedPlayerController
import com.lornerel.tv.startStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.ProxyStandIn
import java.time.Duration

/** The players against the stand-in's streams (a 2.5 s WAV). */
@Config(application = android.app.Application::class)
@RunWith(RobolectricTestRunner::class)
class PlayersTest {
    private lateinit var server: ProxyStandIn

    @Before
    fun setUp() {
        server = startStandIn()
    }

    @After
    fun tearDown() = server.stop()

    private fun stream(path: String) = "http://127.0.0.1:${server.port()}/stream/$path.wav"

    // ExoPlayer moves on only while the main looper's clock advances.
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    @Test
    fun vodPlayerPlaysReportsProgressSeeksAndEnds() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        lateinit var controller: VodPlayerController
        val progress = mutableListOf<Pair<Long, Long>>()
        var ended = false
        activity.setContent {
            controller = rememberVodPlayerController()
            VodPlayer(
                controller = controller,
                url = stream("movie/201"),
                onEnded = { ended = true },
                onProgressUpdate = { position, duration -> progress += position to duration },
            )
        }
        await { controller.isPlaying }
        assertFalse(controller.isLoading)
        await { progress.isNotEmpty() }
        val (position, duration) = progress.first()
        assertEquals(2500L, duration)
        assertTrue(position in 0L..2500L)

        controller.pause()
        controller.seekTo(2000L)
        assertEquals(2000L, controller.player.currentPosition)
        controller.play()
        await { ended }
    }

    @Test
    fun liveControllerSwitchesToANewUrlAndKeepsTheSameOne() {
        val controller = SharedPlayerController(ApplicationProvider.getApplicationContext())
        assertTrue(controller.playUrl(stream("live/101")))
        await { controller.player.isPlaying }

        assertTrue(controller.playUrl(stream("live/102")))
        assertEquals(stream("live/102"), controller.currentUrl)
        await { controller.player.isPlaying }
        val item = controller.player.currentMediaItem
        assertEquals(stream("live/102"), item?.localConfiguration?.uri.toString())

        // Asked again for the stream it holds, it keeps it playing rather than reloading.
        assertFalse(controller.playUrl(stream("live/102"), playWhenReady = false))
        assertSame(item, controller.player.currentMediaItem)
        assertTrue(controller.player.isPlaying)
        controller.release()
    }
}
