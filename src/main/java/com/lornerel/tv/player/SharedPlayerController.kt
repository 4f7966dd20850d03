package com.lornerel.tv.player

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import com.lornerel.data.model.ChannelEntity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Shared ExoPlayer controller for live TV playback.
 * Holds a single lazily created player instance and exposes its state as flows.
 */
class SharedPlayerController(private val context: Context) {

    private var _player: ExoPlayer? = null

    private var playerListener: Player.Listener? = null

    /**
     * Get or create the player instance.
     */
    val player: ExoPlayer
        get() {
            // init reads this getter, so the player is built when the controller is constructed,
            // not on first playback.
            if (_player == null) {
                // Prefer extension decoders over the platform ones
                val renderersFactory = DefaultRenderersFactory(context)
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                
                _player = ExoPlayer.Builder(context, renderersFactory).build()
                // A player built again after release() reports to the same flows.
                playerListener?.let { _player!!.addListener(it) }
            }
            // Not null here, because the branch above has just assigned it.
            return _player!!
        }

    // Current playback state
    private val _currentChannel = MutableStateFlow<ChannelEntity?>(null)
    val currentChannel: StateFlow<ChannelEntity?> = _currentChannel.asStateFlow()

    private val _isBuffering = MutableStateFlow(false)
    val isBuffering: StateFlow<Boolean> = _isBuffering.asStateFlow()

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()

    init {
        // Attaches to the player built by the getter, so the flows track it from construction on.
        setupPlayerListener()
    }

    private fun setupPlayerListener() {
        playerListener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // Only STATE_BUFFERING sets the flag; IDLE, READY and ENDED all clear it.
                _isBuffering.value = (playbackState == Player.STATE_BUFFERING)
            }

            override fun onIsPlayingChanged(playing: Boolean) {
                _isPlaying.value = playing
            }
        }
        player.addListener(playerListener!!)
    }

    /**
     * Play a channel.
     * If the same channel is already playing, nothing changes and false is returned.
     * Otherwise the channel becomes current, its stream (if any) is started, and true is returned.
     */
    fun playChannel(channel: ChannelEntity): Boolean {
        // Check if same channel is already loaded
        val currentChannelId = _currentChannel.value?.channel_id
        // A matching id is not enough: a paused, stopped or failed player on the same channel is
        // loaded again.
        if (currentChannelId == channel.channel_id && player.isPlaying) {
            // Already playing this channel, leave it untouched
            return false
        }

        // New channel or not playing - switch to new channel
        _currentChannel.value = channel
        
        val streamUrl = channel.channel_url
        // A channel with no URL still becomes current and true is returned, but the previous
        // stream keeps playing.
        if (streamUrl != null) {
            currentUrl = streamUrl
            player.stop()
            player.setMediaItem(MediaItem.fromUri(Uri.parse(streamUrl)))
            player.prepare()
            // Playback starts as soon as preparation has buffered enough.
            player.playWhenReady = true
        }
        return true
    }

    /**
     * The stream URL last loaded through [playUrl], or null when nothing is loaded.
     */
    var currentUrl: String? = null
        private set

    /**
     * Play a URL directly.
     * The URL already loaded and not idle or ended is kept as it is (nothing restarts) and false is
     * returned; otherwise it is loaded, started when [playWhenReady], and true is returned.
     */
    fun playUrl(url: String, playWhenReady: Boolean = true): Boolean {
        val state = player.playbackState
        if (url == currentUrl && state != Player.STATE_IDLE && state != Player.STATE_ENDED) return false
        currentUrl = url
        // currentChannel is left as is, so the UI may still show the previous channel.
        player.stop()
        player.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
        player.prepare()
        player.playWhenReady = playWhenReady
        return true
    }

    /**
     * Set the current channel info (for UI display) without starting playback.
     */
    fun setCurrentChannel(channel: ChannelEntity) {
        // Playback is untouched, so isChannelPlaying can report true for this channel while the
        // older stream plays.
        _currentChannel.value = channel
    }

    /**
     * Pause playback.
     */
    fun pause() {
        player.pause()
    }

    /**
     * Resume playback.
     */
    fun resume() {
        player.play()
    }

    /**
     * Stop playback and clear state.
     */
    fun stop() {
        player.stop()
        // The player instance is kept for reuse; only release() frees it.
        _currentChannel.value = null
        currentUrl = null
    }

    /**
     * Release player resources.
     */
    fun release() {
        playerListener?.let { player.removeListener(it) }
        _player?.release()
        // Cleared so that the next access to player builds a new instance.
        _player = null
        _currentChannel.value = null
        currentUrl = null
    }

    /**
     * Check if a specific channel is currently playing.
     */
    fun isChannelPlaying(channel: ChannelEntity): Boolean {
        return _currentChannel.value?.channel_id == channel.channel_id && player.isPlaying
    }

    /**
     * Check if there's an active playback session.
     */
    fun hasActivePlayback(): Boolean {
        // Buffering counts as active, so a channel that is still loading is not treated as idle.
        return _currentChannel.value != null && (player.isPlaying || player.playbackState == Player.STATE_BUFFERING)
    }
}
