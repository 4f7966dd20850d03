package com.lornerel.tv.ui.player

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.media3.common.Player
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

    // ExoPlayer moves on only while the main looper's clock advances; a step of 0 holds it.
    private fun await(stepMs: Long = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            Thread.sleep(5)
        }
    }

    @Test
    fun vodPlayerPlaysReportsProgressSeeksAndEnds() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val url = mutableStateOf<String?>(null)
        lateinit var controller: VodPlayerController
        val progress = mutableListOf<Pair<Long, Long>>()
        var ended = false
        activity.get().setContent {
            controller = rememberVodPlayerController()
            VodPlayer(
                controller = controller,
                url = url.value,
                onEnded = { ended = true },
                onProgressUpdate = { position, duration -> progress += position to duration },
            )
        }
        // The first frame (and the player view) comes before the stream, so no slow first frame
        // holds the main looper while the short tone plays out.
        shadowOf(Looper.getMainLooper()).idle()
        var playing = false
        // Called after the controller's own listener, so its state is already up to date here.
        controller.player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying && controller.isPlaying && !controller.isLoading) playing = true
            }
        })
        url.value = stream("movie/201")
        // The tone plays out within a few of the player's 10 ms work steps here: small clock steps
        // catch it playing, and with the clock held the once-a-second report comes while it plays.
        await(stepMs = 1) { playing }
        await(stepMs = 0) { progress.isNotEmpty() }
        val (position, duration) = progress.first()
        assertEquals(2500L, duration)
        assertTrue(position in 0L..2500L)

        controller.pause()
        controller.seekTo(2000L)
        assertEquals(2000L, controller.player.currentPosition)
        controller.play()
        await { ended }
        // Leaving the composition releases the player.
        activity.destroy()
    }

    @Test
    fun liveControllerSwitchesToANewUrlAndKeepsTheSameOne() {
        val controller = SharedPlayerController(ApplicationProvider.getApplicationContext())
        val played = mutableListOf<String>()
        controller.player.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) played += controller.player.currentMediaItem?.localConfiguration?.uri.toString()
            }
        })
        assertTrue(controller.playUrl(stream("live/101")))
        await { stream("live/101") in played }

        assertTrue(controller.playUrl(stream("live/102")))
        assertEquals(stream("live/102"), controller.currentUrl)
        val item = controller.player.currentMediaItem
        // Asked again for the stream it holds, it keeps it (and its start) rather than reloading.
        assertFalse(controller.playUrl(stream("live/102"), playWhenReady = false))
        assertSame(item, controller.player.currentMediaItem)
        assertTrue(controller.player.playWhenReady)
        await { stream("live/102") in played }
        controller.release()

        // The player built again after release keeps the flows up to date: the tone plays out.
        assertTrue(controller.isPlaying.value)
        assertTrue(controller.playUrl(stream("live/101")))
        await { controller.player.playbackState == Player.STATE_ENDED }
        assertFalse(controller.isPlaying.value)
        controller.release()
    }
}
