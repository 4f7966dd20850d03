/*
 * Runs the live TV screen: a category list, a channel list, an inline player with a program
 * summary, a fullscreen mode with a channel banner and a sliding program panel, and a program
 * guide grid shown as an overlay. Data flows one way: observeState collects the LiveTvViewModel's
 * state flow and two one-shot flows and pushes them into the adapters and views. Clicks and D-pad
 * keys call into the view model and into a SharedPlayerController, whose player is attached to the
 * PlayerView. The isCategoryChanging flag blocks input after a category click until the next state
 * emission clears it. One main-thread Handler drives the auto-hide timers and the banner clock,
 * and onDestroyView removes all four of its runnables.
 */
package com.lornerel.tv.ui.livetv

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.Tracks
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import com.lornerel.data.model.CategoryEntity
import com.lornerel.data.model.ChannelEntity
import com.lornerel.tv.MainActivity
import com.lornerel.tv.R
import com.lornerel.tv.databinding.FragmentLiveTvBinding
import com.lornerel.tv.player.SharedPlayerController
import com.lornerel.tv.profile.ViewerProfile
import com.lornerel.tv.ui.adapters.CategoryAdapter
import com.lornerel.tv.ui.adapters.ChannelAdapter
import com.lornerel.tv.ui.adapters.UpcomingProgramAdapter
import com.lornerel.tv.ui.epg.EPGCanvasGridView
import com.lornerel.tv.ui.epg.EPGThemeColors
import com.lornerel.tv.ui.theme.GlassDialogBuilder
import com.lornerel.tv.ui.theme.ThemeColors
import com.lornerel.tv.util.gone
import com.lornerel.tv.util.visible
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The hosting activity must be MainActivity, because onViewCreated casts to it to reach the app
 * container with the profile store and the shared player controller.
 */
class LiveTvFragment : Fragment() {
    
    /**
     * Non-null only between onCreateView and onDestroyView. The binding getter below uses !!, so
     * it throws outside that window, and any posted callback that touches views must be removed
     * before the binding is cleared.
     */
    private var _binding: FragmentLiveTvBinding? = null
    private val binding get() = _binding!!
    private lateinit var viewModel: LiveTvViewModel
    private lateinit var channelAdapter: ChannelAdapter
    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var upcomingProgramAdapter: UpcomingProgramAdapter
    /**
     * Comes from the app container, so this fragment does not create or release the player. It
     * only attaches the player to its PlayerView and adds a listener that onDestroyView removes.
     */
    private lateinit var sharedPlayer: SharedPlayerController
    
    /**
     * Holds the stream details shown as banner chips. playChannel resets it to an empty StreamInfo
     * so the previous channel's codec or bitrate never shows for a new one. extractStreamInfo and
     * updateStreamInfo fill it in again.
     */
    private var currentStreamInfo = StreamInfo()
    private var isFullscreen = false
    /**
     * -1 means no channel was requested. Every check below treats only values above 0 as a target,
     * so 0 also means none.
     */
    private var targetChannelId: Int = -1
    /**
     * Read by the Back key handler to close the grid first, and by observeState to decide whether
     * new guide data must be drawn.
     */
    private var isEpgGridVisible = false
    // The guide data last drawn, so later emissions draw only data that is new.
    private var drawnEpgGridData: List<*>? = null
    /**
     * Set on a category click and cleared at the end of every state emission in observeState, and
     * in the autoplay collector when the category changes. While it is set, clicks, keys and focus
     * moves in both lists are swallowed.
     */
    private var isCategoryChanging = false
    private var startInFullscreen: Boolean = false
    private var previousSelectedCategoryId: String? = null
    private var epgCanvasGrid: EPGCanvasGridView? = null
    
    /**
     * Bound to the main looper so every runnable it runs may touch views. removeCallbacks is
     * always called with one specific runnable, so cancelling one timer leaves the others pending.
     */
    private val hideHandler = Handler(Looper.getMainLooper())
    private val hideBannerRunnable = Runnable { hideFullscreenBanner() }
    private val hideControlsRunnable = Runnable { hidePlayerControls() }
    /**
     * The banner stays up for 7 seconds after each showFullscreenBanner call, because that call
     * reschedules the hide.
     */
    private val bannerHideDelayMs = 7000L
    private var controlsVisible = false
    /**
     * The player controls hide 5 seconds after the last interaction that called
     * resetControlsHideTimer.
     */
    private val controlsHideDelayMs = 5000L
    
    /**
     * Ticks the banner clock once a second. It reposts itself only while fullscreen is on and the
     * banner is visible, so it stops on its own after the banner hides or fullscreen exits.
     */
    private val updateTimeRunnable = object : Runnable {
        override fun run() {
            if (isFullscreen && binding.fullscreenChannelBanner.channelInfoBanner.visibility == View.VISIBLE) {
                binding.fullscreenChannelBanner.dateTimeText.text = dateTimeFormat.format(Date())
                hideHandler.postDelayed(this, 1000)
            }
        }
    }
    
    private var isEpgEventPanelVisible = false
    
    /**
     * Posted with a 10 second delay each time the panel opens. hideEpgEventPanel removes it, so a
     * manual close does not leave a pending hide behind.
     */
    private val hideEpgPanelRunnable = Runnable { hideEpgEventPanel() }
    
    private val epgPanelHideDelayMs = 10000L
    
    /**
     * Formats program start and end times in 24-hour form, for example 21:05. SimpleDateFormat is
     * not thread-safe, and both formats here are used only from main-thread code in this fragment.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val dateTimeFormat = SimpleDateFormat("EEE, MMM d • HH:mm:ss", Locale.getDefault())
    
    /**
     * attachToParent is false because the fragment manager adds the returned root view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentLiveTvBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both arguments are optional. A missing bundle or key gives false and -1, which means an
        // ordinary start without a target channel.
        startInFullscreen = arguments?.getBoolean("startFullscreen", false) ?: false
        targetChannelId = arguments?.getInt("channelId", -1) ?: -1
        
        val appContainer = (requireActivity() as MainActivity).appContainer
        // Falls back to "Me" when no profile is selected yet. Kids mode is on only when the
        // selected profile is exactly ViewerProfile.Kids.
        val profileName = appContainer.profileStore.selectedProfile.value?.name() ?: "Me"
        val kidsModeEnabled = appContainer.profileStore.selectedProfile.value == ViewerProfile.Kids
        
        sharedPlayer = appContainer.sharedPlayerController
        
        // For the Kids profile, the allowed category ids are computed synchronously on this
        // thread, because the factory needs them as a constructor argument before the view model
        // exists. Other profiles pass null.
        val allowedIds = if (kidsModeEnabled) {
            runBlocking { allowedCategoryIds(appContainer) }
        } else {
            null
        }
        val factory = LiveTvViewModelFactory(appContainer, profileName, allowedIds)
        // Scoped to this fragment. ViewModelProvider returns an existing instance when one is
        // already stored, and the factory and its arguments are used only when the view model is
        // first created.
        viewModel = ViewModelProvider(this, factory)[LiveTvViewModel::class.java]
        
        // Set before observeState starts collecting, so a channel passed in by argument takes the
        // place of the last-played restore.
        if (targetChannelId > 0) {
            viewModel.skipLastPlayedRestore = true
        }
        
        // Order matters. The adapters are lateinit and are created in setupViews, and the grid
        // reference is set in setupEpgGrid. Both must exist before observeState's collectors and
        // the key handler can call into them.
        setupPlayer()
        
        setupViews()
        setupPlayerControls()
        setupEpgGrid()
        setupKeyHandling()
        observeState()
        
        // Runs in the view lifecycle scope, so the load is cancelled if the view is destroyed
        // first.
        if (targetChannelId > 0) {
            viewLifecycleOwner.lifecycleScope.launch {
                loadTargetChannel(appContainer)
            }
        } else if (startInFullscreen && sharedPlayer.hasActivePlayback()) {
            sharedPlayer.currentChannel.value?.let { currentFromShared ->
                viewModel.setCurrentChannelFromSharedPlayer(currentFromShared)
            }
            // View.post runs the block after onViewCreated returns, and if the root is not
            // attached yet it waits until it is, so the PlayerView can be moved into the
            // fullscreen container.
            binding.root.post {
                enterFullscreen()
            }
        }
    }
    
    /**
     * Kept in a field so onDestroyView can remove this exact instance. Otherwise the shared player
     * would keep calling into a destroyed binding.
     */
    private var playerListener: Player.Listener? = null
    
    private fun setupPlayer() {
        binding.playerView.player = sharedPlayer.getPlayer()
        
        playerListener = object : Player.Listener {
            // Buffering shows the spinner and sets the buffer label, and ready hides the spinner.
            // Idle and ended states leave both as they were.
            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    Player.STATE_BUFFERING -> {
                        binding.bufferingProgress.visible()
                        updateStreamInfo("Buffering")
                    }
                    Player.STATE_READY -> {
                        binding.bufferingProgress.gone()
                        updateStreamInfo("Good")
                    }
                    else -> {}
                }
            }
            
            // Each track change rebuilds the codec, resolution, frame rate and audio fields from
            // the tracks now selected.
            override fun onTracksChanged(tracks: Tracks) {
                extractStreamInfo(tracks)
            }
            
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                updatePlayPauseButton(isPlaying)
            }
        }
        sharedPlayer.getPlayer().addListener(playerListener!!)
    }
    
    private fun updatePlayPauseButton(isPlaying: Boolean) {
        binding.btnPlayPause.setImageResource(
            if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play
        )
    }
    
    /**
     * Looks only at selected groups and, within them, at selected tracks. If several tracks of one
     * type are selected, the last one wins. Every field starts empty, so a type with no selected
     * track clears its old value and its chip.
     */
    private fun extractStreamInfo(tracks: Tracks) {
        var videoCodec = ""
        var audioCodec = ""
        var videoResolution = ""
        var fps = ""
        var audioChannels = ""
        var audioSampleRate = ""
        
        for (trackGroup in tracks.groups) {
            if (trackGroup.isSelected) {
                val trackCount = trackGroup.length
                for (i in 0 until trackCount) {
                    if (!trackGroup.isTrackSelected(i)) continue
                    
                    val format = trackGroup.getTrackFormat(i)
                    
                    when (trackGroup.type) {
                        C.TRACK_TYPE_VIDEO -> {
                            // The codecs string is preferred over the sample MIME type. For
                            // example "avc1.64001F" maps to H.264 and "mp4a.40.2" maps to AAC.
                            val mimeType = format.codecs ?: format.sampleMimeType ?: ""
                            videoCodec = getVideoCodecName(mimeType)
                            if (format.width > 0 && format.height > 0) {
                                videoResolution = "${format.width}x${format.height}"
                            }
                            // toInt truncates, so 29.97 becomes "29 fps". Zero or unset rates
                            // leave fps empty.
                            if (format.frameRate > 0) {
                                fps = "${format.frameRate.toInt()} fps"
                            }
                        }
                        C.TRACK_TYPE_AUDIO -> {
                            val mimeType = format.codecs ?: format.sampleMimeType ?: ""
                            audioCodec = getAudioCodecName(mimeType)
                            // For example 6 channels give "5.1" and 4 give "4ch". A zero or
                            // negative count gives an empty string, which hides the chip.
                            audioChannels = when (format.channelCount) {
                                1 -> "Mono"
                                2 -> "Stereo"
                                6 -> "5.1"
                                8 -> "7.1"
                                else -> if (format.channelCount > 0) "${format.channelCount}ch" else ""
                            }
                            // Integer division: 48000 gives "48 kHz" and 44100 gives "44 kHz".
                            if (format.sampleRate > 0) {
                                audioSampleRate = "${format.sampleRate / 1000} kHz"
                            }
                        }
                    }
                }
            }
        }
        
        // copy keeps the buffer label and the bitrates, which only updateStreamInfo sets.
        currentStreamInfo = currentStreamInfo.copy(
            videoCodec = videoCodec,
            audioCodec = audioCodec,
            fps = fps,
            videoResolution = videoResolution,
            audioChannels = audioChannels,
            audioSampleRate = audioSampleRate
        )
        
        // When the banner is hidden, the chips are not touched here. showFullscreenBanner calls
        // updateTechInfoChips, so the newest values appear the next time the banner shows.
        if (isFullscreen && binding.fullscreenChannelBanner.channelInfoBanner.visibility == View.VISIBLE) {
            updateTechInfoChips()
        }
    }
    
    /**
     * A null label keeps the previous buffer health. The bitrates are read again from the player's
     * current video and audio formats on every call. Because the listener calls this only on
     * buffering and ready transitions, the bitrates are as of the last transition.
     */
    private fun updateStreamInfo(bufferHealth: String? = null) {
        bufferHealth?.let {
            currentStreamInfo = currentStreamInfo.copy(bufferHealth = it)
        }
        
        val videoBitrate = sharedPlayer.getPlayer().videoFormat?.let {
            // A missing format or a bitrate of zero or below gives an empty string, and the chip
            // stays hidden.
            if (it.bitrate > 0) formatBitrate(it.bitrate) else ""
        } ?: ""
        
        val audioBitrate = sharedPlayer.getPlayer().audioFormat?.let {
            if (it.bitrate > 0) formatBitrate(it.bitrate) else ""
        } ?: ""
        
        currentStreamInfo = currentStreamInfo.copy(
            videoBitrate = videoBitrate,
            audioBitrate = audioBitrate
        )
        
        if (isFullscreen && binding.fullscreenChannelBanner.channelInfoBanner.visibility == View.VISIBLE) {
            updateTechInfoChips()
        }
    }
    
    /**
     * The first matching branch wins, so the order matters. "avc" is tested before the AV1 check,
     * "hvc1.1.6.L93.B0" becomes HEVC, and an unknown "video/mp2t" falls through to "MP2T". Unknown
     * names are cut to 8 characters, and a string without a slash is used whole.
     */
    private fun getVideoCodecName(mimeType: String): String {
        return when {
            mimeType.contains("avc", ignoreCase = true) || mimeType.contains("h264", ignoreCase = true) -> "H.264"
            mimeType.contains("hevc", ignoreCase = true) || mimeType.contains("h265", ignoreCase = true) ||
                mimeType.startsWith("hvc1", ignoreCase = true) || mimeType.startsWith("hev1", ignoreCase = true) -> "HEVC"
            mimeType.contains("vp9", ignoreCase = true) || mimeType.startsWith("vp09", ignoreCase = true) -> "VP9"
            mimeType.contains("vp8", ignoreCase = true) -> "VP8"
            mimeType.contains("av01", ignoreCase = true) || mimeType.contains("av1", ignoreCase = true) -> "AV1"
            mimeType.contains("mpeg2", ignoreCase = true) -> "MPEG-2"
            mimeType.contains("mpeg4", ignoreCase = true) -> "MPEG-4"
            else -> mimeType.substringAfter("/").uppercase().take(8)
        }
    }
    
    /**
     * The first match wins. "audio/mpeg" becomes MP3, "audio/ac3" becomes AC3, and an unknown
     * "audio/raw" falls through to "RAW". An empty input gives an empty name, which keeps the chip
     * hidden.
     */
    private fun getAudioCodecName(mimeType: String): String {
        return when {
            mimeType.contains("aac", ignoreCase = true) || mimeType.startsWith("mp4a.40", ignoreCase = true) -> "AAC"
            mimeType.contains("mp3", ignoreCase = true) || mimeType.contains("mpeg", ignoreCase = true) -> "MP3"
            // "eac3" contains "ac3", so it has to be matched first
            mimeType.contains("eac3", ignoreCase = true) || mimeType.contains("ec3", ignoreCase = true) -> "E-AC3"
            mimeType.contains("ac3", ignoreCase = true) || mimeType.contains("a52", ignoreCase = true) -> "AC3"
            mimeType.contains("dts", ignoreCase = true) -> "DTS"
            mimeType.contains("opus", ignoreCase = true) -> "Opus"
            mimeType.contains("vorbis", ignoreCase = true) -> "Vorbis"
            mimeType.contains("flac", ignoreCase = true) -> "FLAC"
            mimeType.contains("pcm", ignoreCase = true) -> "PCM"
            else -> mimeType.substringAfter("/").uppercase().take(8)
        }
    }
    
    /**
     * For example 4_500_000 gives "4.5 Mbps", 128_999 gives "128 kbps" because of truncating
     * integer division, and 999 gives "999 bps". format uses the default locale, so the decimal
     * mark may be a comma.
     */
    private fun formatBitrate(bitrate: Int): String {
        return when {
            bitrate >= 1_000_000 -> "%.1f Mbps".format(bitrate / 1_000_000f)
            bitrate >= 1_000 -> "%d kbps".format(bitrate / 1_000)
            else -> "$bitrate bps"
        }
    }
    
    /**
     * Buffer health does not count toward hasAnyTechInfo. The buffer chip therefore appears only
     * together with at least one other value, and otherwise the whole divider and chip row are
     * hidden.
     */
    private fun updateTechInfoChips() {
        val banner = binding.fullscreenChannelBanner
        val hasAnyTechInfo = currentStreamInfo.videoCodec.isNotBlank() ||
                currentStreamInfo.videoResolution.isNotBlank() ||
                currentStreamInfo.videoBitrate.isNotBlank() ||
                currentStreamInfo.fps.isNotBlank() ||
                currentStreamInfo.audioCodec.isNotBlank() ||
                currentStreamInfo.audioChannels.isNotBlank() ||
                currentStreamInfo.audioSampleRate.isNotBlank()
        
        if (hasAnyTechInfo) {
            banner.techInfoDivider.visible()
            banner.techInfoScrollView.visible()
            
            if (currentStreamInfo.videoCodec.isNotBlank()) {
                banner.videoCodecChip.text = currentStreamInfo.videoCodec
                banner.videoCodecChip.visible()
            } else {
                banner.videoCodecChip.gone()
            }
            
            if (currentStreamInfo.videoResolution.isNotBlank()) {
                banner.videoResolutionChip.text = currentStreamInfo.videoResolution
                banner.videoResolutionChip.visible()
            } else {
                banner.videoResolutionChip.gone()
            }
            
            if (currentStreamInfo.videoBitrate.isNotBlank()) {
                banner.videoBitrateChip.text = currentStreamInfo.videoBitrate
                banner.videoBitrateChip.visible()
            } else {
                banner.videoBitrateChip.gone()
            }
            
            if (currentStreamInfo.fps.isNotBlank()) {
                banner.fpsChip.text = currentStreamInfo.fps
                banner.fpsChip.visible()
            } else {
                banner.fpsChip.gone()
            }
            
            if (currentStreamInfo.audioCodec.isNotBlank()) {
                banner.audioCodecChip.text = currentStreamInfo.audioCodec
                banner.audioCodecChip.visible()
            } else {
                banner.audioCodecChip.gone()
            }
            
            if (currentStreamInfo.audioChannels.isNotBlank()) {
                banner.audioChannelsChip.text = currentStreamInfo.audioChannels
                banner.audioChannelsChip.visible()
            } else {
                banner.audioChannelsChip.gone()
            }
            
            if (currentStreamInfo.audioSampleRate.isNotBlank()) {
                banner.audioSampleRateChip.text = currentStreamInfo.audioSampleRate
                banner.audioSampleRateChip.visible()
            } else {
                banner.audioSampleRateChip.gone()
            }
            
            if (currentStreamInfo.bufferHealth.isNotBlank()) {
                banner.bufferHealthChip.text = currentStreamInfo.bufferHealth
                banner.bufferHealthChip.visible()
            } else {
                banner.bufferHealthChip.gone()
            }
        } else {
            banner.techInfoDivider.gone()
            banner.techInfoScrollView.gone()
        }
    }

    /**
     * Wires both lists, the program list and every header button. Each click handler first checks
     * isCategoryChanging, so nothing acts while a category switch is waiting for its state
     * emission.
     */
    private fun setupViews() {
        // Category list
        categoryAdapter = CategoryAdapter(
            onCategoryClick = { category ->
                if (!isCategoryChanging) {
                    // The flag is set before the view model is asked to switch, so repeated clicks
                    // during the switch are dropped until observeState clears it.
                    isCategoryChanging = true
                    viewModel.selectCategory(category)
                }
            },
            onMoveToChannels = {
                if (isLayoutRtl()) {
                    focusCurrentChannel()
                }
            },
            onMoveToPlayer = {
                if (!isLayoutRtl()) {
                    focusCurrentChannel()
                }
            }
        )
        binding.categoryList.apply {
            // Returning the focused view keeps focus where it is. Up on the first item and down on
            // the last item cannot leave the list, and no direction moves at all during a category
            // switch. Left and right, and views outside an item, use the default search.
            layoutManager = object : androidx.recyclerview.widget.LinearLayoutManager(context) {
                override fun onInterceptFocusSearch(focused: View, direction: Int): View? {
                    if (isCategoryChanging) {
                        return focused
                    }
                    when (direction) {
                        View.FOCUS_UP, View.FOCUS_DOWN -> {
                            val currentView = findContainingItemView(focused) ?: return super.onInterceptFocusSearch(focused, direction)
                            val currentPosition = getPosition(currentView)
                            
                            if (direction == View.FOCUS_UP && currentPosition == 0) {
                                return focused
                            }
                            if (direction == View.FOCUS_DOWN && currentPosition == itemCount - 1) {
                                return focused
                            }
                        }
                    }
                    return super.onInterceptFocusSearch(focused, direction)
                }
            }
            adapter = categoryAdapter
        }
        
        // Channel list
        channelAdapter = ChannelAdapter(
            onChannelClick = { channel ->
                if (!isCategoryChanging) {
                    val state = viewModel.state.value
                    if (state.currentChannel?.id == channel.id) {
                        enterFullscreen()
                    } else {
                        viewModel.selectChannel(channel)
                        playChannel(channel)
                    }
                }
            },
            onMoveToCategories = {
                if (isLayoutRtl()) {
                    binding.btnSearch.requestFocus()
                } else {
                    focusSelectedCategory()
                }
            },
            onMoveToSortButton = {
                if (isLayoutRtl()) {
                    focusSelectedCategory()
                } else {
                    binding.btnSearch.requestFocus()
                }
            }
        )
        binding.channelList.apply {
            // Same focus rules as the category list: focus is held at both ends and during a
            // category switch.
            layoutManager = object : androidx.recyclerview.widget.LinearLayoutManager(context) {
                override fun onInterceptFocusSearch(focused: View, direction: Int): View? {
                    if (isCategoryChanging) {
                        return focused
                    }
                    when (direction) {
                        View.FOCUS_UP, View.FOCUS_DOWN -> {
                            val currentView = findContainingItemView(focused) ?: return super.onInterceptFocusSearch(focused, direction)
                            val currentPosition = getPosition(currentView)
                            
                            if (direction == View.FOCUS_UP && currentPosition == 0) {
                                return focused
                            }
                            if (direction == View.FOCUS_DOWN && currentPosition == itemCount - 1) {
                                return focused
                            }
                        }
                    }
                    return super.onInterceptFocusSearch(focused, direction)
                }
            }
            adapter = channelAdapter
        }
        
        // Upcoming programs list
        upcomingProgramAdapter = UpcomingProgramAdapter()
        binding.upcomingProgramsList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = upcomingProgramAdapter
        }
        
        // Search button
        binding.btnSearch.setOnClickListener {
            if (!isCategoryChanging) {
                showSearchDialog()
            }
        }
        
        // Sort button
        binding.btnSort.setOnClickListener {
            if (!isCategoryChanging) {
                showSortDialog()
            }
        }
        
        // Acts on the playing channel, not on the focused row, and does nothing when no channel is
        // playing.
        binding.btnFavoritesToggle.setOnClickListener {
            if (!isCategoryChanging) {
                val state = viewModel.state.value
                state.currentChannel?.let { viewModel.toggleChannelFavorite(it) }
            }
        }
        
        binding.btnHideCategories.setOnClickListener {
            if (!isCategoryChanging) {
                showHideCategoriesDialog()
            }
        }
        
        binding.btnReorderCategories.setOnClickListener {
            if (!isCategoryChanging) {
                showReorderCategoriesDialog()
            }
        }
        
        binding.btnEpgGuide.setOnClickListener {
            if (!isCategoryChanging) {
                showEpgGrid()
            }
        }
        
        // Tapping the inline player toggles its controls
        binding.playerContainer.setOnClickListener {
            if (!isCategoryChanging) {
                val state = viewModel.state.value
                // With no channel there are no controls to show, so the tap is ignored.
                if (state.currentChannel != null) {
                    togglePlayerControls()
                }
            }
        }
        
        // Set initial state
        updateNoChannelState(true)
    }
    
    /**
     * Prev and next ask the view model to move first and then play whatever state.value holds as
     * the current channel. This relies on the navigation call having updated state.value
     * synchronously.
     */
    private fun setupPlayerControls() {
        binding.btnPrevChannel.setOnClickListener {
            if (!isCategoryChanging) {
                viewModel.navigateToPreviousChannel()
                playCurrentChannel()
                // Each control press restarts the 5 second hide timer, so the controls stay
                // visible while in use.
                resetControlsHideTimer()
            }
        }
        
        binding.btnPlayPause.setOnClickListener {
            if (!isCategoryChanging) {
                val player = sharedPlayer.getPlayer()
                if (player.isPlaying == true) {
                    player.pause()
                } else {
                    player.play()
                }
                resetControlsHideTimer()
            }
        }
        
        binding.btnNextChannel.setOnClickListener {
            if (!isCategoryChanging) {
                viewModel.navigateToNextChannel()
                playCurrentChannel()
                resetControlsHideTimer()
            }
        }
        
        binding.btnFullscreen.setOnClickListener {
            if (!isCategoryChanging) {
                enterFullscreen()
            }
        }
        
        binding.btnEpg.setOnClickListener {
            if (!isCategoryChanging) {
                showEpgGrid()
            }
        }
        
        binding.btnPlayerSettings.setOnClickListener {
            if (!isCategoryChanging) {
                showPlayerSettingsDialog()
            }
        }
        
        binding.btnVolume.setOnClickListener {
            if (!isCategoryChanging) {
                resetControlsHideTimer()
            }
        }
    }
    
    /**
     * controlsVisible is the only source of truth here, so every path that shows or hides the bars
     * goes through these two methods.
     */
    private fun togglePlayerControls() {
        if (controlsVisible) {
            hidePlayerControls()
        } else {
            showPlayerControls()
        }
    }
    
    private fun showPlayerControls() {
        controlsVisible = true
        binding.playerTopBar.visible()
        binding.playerBottomControls.visible()
        resetControlsHideTimer()
    }
    
    private fun hidePlayerControls() {
        controlsVisible = false
        binding.playerTopBar.gone()
        binding.playerBottomControls.gone()
    }
    
    /**
     * Removing before posting keeps at most one pending hide, and each call restarts the full
     * delay.
     */
    private fun resetControlsHideTimer() {
        hideHandler.removeCallbacks(hideControlsRunnable)
        hideHandler.postDelayed(hideControlsRunnable, controlsHideDelayMs)
    }
    
    /**
     * Opens a search dialog with its own ChannelAdapter. Each text change sends the query to the
     * view model, and results arrive through a state collector that lives while the dialog is
     * open. Dismissing cancels that collector and turns search mode off.
     */
    private fun showSearchDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_search_channels, null)
        val searchInput = dialogView.findViewById<TextInputEditText>(R.id.searchInput)
        val searchResultsList = dialogView.findViewById<RecyclerView>(R.id.searchResultsList)
        val emptyText = dialogView.findViewById<TextView>(R.id.emptyResultsText)
        
        // Assigned only after show() returns. The click lambda reads it at click time, when it
        // already holds the dialog.
        var searchDialog: Dialog? = null
        val searchAdapter = ChannelAdapter(
            onChannelClick = { channel ->
                searchDialog?.dismiss()
                viewModel.selectChannel(channel)
                viewModel.setCurrentChannelFromSharedPlayer(channel)
                playChannel(channel)
                enterFullscreen()
            }
        )
        searchResultsList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = searchAdapter
        }
        
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                viewModel.searchChannels(s?.toString() ?: "")
            }
        }
        searchInput.addTextChangedListener(textWatcher)
        
        // Launched in the view lifecycle scope, so it also stops if the view is destroyed while
        // the dialog is open.
        val resultsJob = viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collectLatest { state ->
                updateSearchResults(searchAdapter, emptyText, searchResultsList, state)
            }
        }
        
        searchDialog = GlassDialogBuilder(requireContext())
            .setTitle(R.string.search_channels)
            .setView(dialogView)
            .setNegativeButton(R.string.cancel)
            .setOnDismissListener {
                resultsJob.cancel()
                viewModel.setSearchActive(false)
            }
            .show()
        
        // Called after show(), so search mode turns on only once the dialog is up. The dismiss
        // listener turns it off again.
        viewModel.setSearchActive(true)
    }
    
    /**
     * The index in the click callback follows the order of options, so the array and the when
     * branches must change together.
     */
    private fun showSettingsDialog() {
        val options = arrayOf(
            getString(R.string.hide_categories),
            getString(R.string.reorder_categories),
            getString(R.string.sort)
        )
        
        GlassDialogBuilder(requireContext())
            .setTitle(R.string.settings)
            .setItems(options) { dialog, which ->
                dialog.dismiss()
                when (which) {
                    0 -> showHideCategoriesDialog()
                    1 -> showReorderCategoriesDialog()
                    2 -> showSortDialog()
                }
            }
            .show()
    }
    
    private fun showPlayerSettingsDialog() {
        val options = arrayOf(
            getString(R.string.player_audio),
            getString(R.string.player_subtitles)
        )
        
        GlassDialogBuilder(requireContext())
            .setTitle(R.string.settings)
            .setItems(options) { dialog, which ->
                dialog.dismiss()
                when (which) {
                    0 -> showAudioTracksDialog()
                    1 -> showSubtitleTracksDialog()
                }
            }
            .show()
    }
    
    /**
     * Lists every track of every audio group in one flat list. The label falls back from the track
     * label to the language to "Track n", where n is the position in that combined list. The
     * preselected row is the last selected track, or 0 if none is selected.
     */
    private fun showAudioTracksDialog() {
        val tracks = sharedPlayer.getPlayer().currentTracks
        val audioTracks = mutableListOf<String>()
        var selectedIndex = 0
        
        for (group in tracks.groups) {
            if (group.type == C.TRACK_TYPE_AUDIO) {
                for (i in 0 until group.length) {
                    val format = group.getTrackFormat(i)
                    val label = format.label ?: format.language ?: "Track ${audioTracks.size + 1}"
                    audioTracks.add(label)
                    if (group.isTrackSelected(i)) {
                        selectedIndex = audioTracks.size - 1
                    }
                }
            }
        }
        
        if (audioTracks.isEmpty()) {
            GlassDialogBuilder(requireContext())
                .setMessage(R.string.player_no_audio_tracks)
                .setPositiveButton(R.string.ok)
                .show()
            return
        }
        
        GlassDialogBuilder(requireContext())
            .setTitle(R.string.player_audio)
            .setSingleChoiceItems(audioTracks.toTypedArray(), selectedIndex) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }
    
    private fun showSubtitleTracksDialog() {
        GlassDialogBuilder(requireContext())
            .setMessage(R.string.player_no_subtitle_tracks)
            .setPositiveButton(R.string.ok)
            .show()
    }
    
    /**
     * The choice starts at the first option on every open instead of the current order. Only OK
     * applies it: index 0 sends "name_asc" and any other sends "name_desc". Cancel changes
     * nothing.
     */
    private fun showSortDialog() {
        val options = arrayOf(
            getString(R.string.sort_name_asc),
            getString(R.string.sort_name_desc)
        )
        
        var selectedIndex = 0
        GlassDialogBuilder(requireContext())
            .setTitle(R.string.sort_by)
            .setSingleChoiceItems(options, selectedIndex) { _, which ->
                selectedIndex = which
            }
            .setPositiveButton(R.string.ok) { dialog ->
                viewModel.setSortOrder(if (selectedIndex == 0) "name_asc" else "name_desc")
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel)
            .show()
    }
    
    /**
     * A checked row means the category is visible. Each tap is applied at once, and OK only closes
     * the dialog.
     */
    private fun showHideCategoriesDialog() {
        val state = viewModel.state.value
        val allCategories = state.allCategories
        
        if (allCategories.isEmpty()) return
        
        val categoryNames = allCategories.map { it.category_name }.toTypedArray()
        // Reads the hidden state once, when the dialog opens, to set the initial checks.
        val checkedItems = allCategories.map { !viewModel.isCategoryHidden(it) }.toBooleanArray()
        
        GlassDialogBuilder(requireContext())
            .setTitle(R.string.hide_categories)
            .setMultiChoiceItems(categoryNames, checkedItems) { which, isChecked ->
                val category = allCategories[which]
                val isCurrentlyHidden = viewModel.isCategoryHidden(category)
                
                // Toggles only when the check disagrees with the stored state. Checking a hidden
                // category unhides it, and unchecking a visible one hides it, so a repeated event
                // cannot flip it twice.
                if (isChecked && isCurrentlyHidden || !isChecked && !isCurrentlyHidden) {
                    viewModel.toggleCategoryHidden(category)
                }
            }
            .setPositiveButton(R.string.ok)
            .show()
    }
    
    private fun showReorderCategoriesDialog() {
        val state = viewModel.state.value
        // Only categories with an id of 0 or more are offered for reordering.
        val allCategories = state.allCategories.filter { it.id >= 0 }
        
        if (allCategories.isEmpty()) return
        
        // Every move and every reset is sent to the view model as it happens, so onDone has
        // nothing left to apply.
        val dialog = ReorderCategoriesDialog(
            context = requireContext(),
            allCategories = allCategories,
            onPositionChanged = { category, newPosition ->
                viewModel.moveCategoryToPosition(category, newPosition)
            },
            onReset = {
                viewModel.resetCategoryOrder()
            },
            onDone = { }
        )
        dialog.show()
    }
    
    /**
     * Resolves the guide colors once, when the view is set up. A channel chosen in the grid is
     * selected, played, and the grid closes, and the grid's own back action also closes it.
     */
    private fun setupEpgGrid() {
        epgCanvasGrid = binding.epgGridInclude.epgCanvasGrid
        val ctx = requireContext()
        val colors = EPGThemeColors(
            primary = ThemeColors.get(ctx, R.color.epg_primary),
            primaryVariant = ThemeColors.get(ctx, R.color.epg_secondary),
            background = ThemeColors.get(ctx, R.color.epg_background),
            surface = ThemeColors.get(ctx, R.color.epg_surface),
            surfaceVariant = ThemeColors.get(ctx, R.color.epg_surface_variant),
            dialogBackground = ThemeColors.get(ctx, R.color.epg_dialog_background),
            selected = ThemeColors.get(ctx, R.color.epg_selected_background),
            textPrimary = ThemeColors.get(ctx, R.color.epg_text_primary),
            textSecondary = ThemeColors.get(ctx, R.color.epg_text_secondary),
            textTertiary = ThemeColors.get(ctx, R.color.epg_text_tertiary),
            textOnPrimary = ThemeColors.get(ctx, R.color.epg_text_on_primary),
            border = ThemeColors.get(ctx, R.color.epg_outline),
            success = ThemeColors.get(ctx, R.color.epg_success),
            error = ThemeColors.get(ctx, R.color.epg_error),
            warning = ThemeColors.get(ctx, R.color.epg_warning),
            inactive = ThemeColors.get(ctx, R.color.epg_inactive),
            programAiring = ThemeColors.get(ctx, R.color.epg_program_airing),
            programPast = ThemeColors.get(ctx, R.color.epg_program_past)
        )
        epgCanvasGrid?.configure(colors, false, false, 1f)
        epgCanvasGrid?.setOnChannelClick { channel ->
            viewModel.selectChannel(channel)
            playChannel(channel)
            hideEpgGrid()
        }
        epgCanvasGrid?.setOnBack { hideEpgGrid() }
    }
    
    private fun showEpgGrid() {
        isEpgGridVisible = true
        binding.epgGridOverlay.visible()
        // Blocking focus in the main and fullscreen containers keeps D-pad navigation inside the
        // guide overlay while it is open.
        binding.mainContent.descendantFocusability = android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS
        binding.fullscreenContainer.descendantFocusability = android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS
        viewModel.showEpgGrid()
        val state = viewModel.state.value
        // Data already in state is drawn now; data still loading is drawn by observeState.
        if (state.epgGridData.isNotEmpty()) {
            drawnEpgGridData = state.epgGridData
            epgCanvasGrid?.showEPG(state.epgGridData, state.currentChannel?.channel_id)
        }
    }
    
    /**
     * Restores normal focus handling in both containers. drawnEpgGridData is kept, and showEpgGrid
     * draws without checking it, so reopening always redraws.
     */
    private fun hideEpgGrid() {
        isEpgGridVisible = false
        binding.epgGridOverlay.gone()
        binding.mainContent.descendantFocusability = android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS
        binding.fullscreenContainer.descendantFocusability = android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS
        viewModel.hideEpgGrid()
    }
    
    private fun setupKeyHandling() {
        // Key listeners on a ViewGroup fire only when that view itself holds focus. So the root
        // must be focusable and focused for the keys below to reach it, which is why entering
        // fullscreen requests focus on it again.
        binding.root.isFocusableInTouchMode = true
        binding.root.requestFocus()
        
        binding.root.setOnKeyListener { _, keyCode, event ->
            if (isCategoryChanging) {
                return@setOnKeyListener true
            }
            
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    // Back closes the innermost layer first: program panel, then guide grid, then
                    // fullscreen. Only when none is open does it leave the screen.
                    KeyEvent.KEYCODE_BACK -> {
                        when {
                            isEpgEventPanelVisible -> {
                                hideEpgEventPanel()
                                true
                            }
                            isEpgGridVisible -> {
                                hideEpgGrid()
                                true
                            }
                            isFullscreen -> {
                                exitFullscreen()
                                true
                            }
                            else -> {
                                findNavController().navigateUp()
                                true
                            }
                        }
                    }
                    // Only in fullscreen: Up goes to the next channel and Down to the previous
                    // one. Each shows the banner again for the new channel and closes the program
                    // panel. Outside fullscreen, false lets normal focus movement handle the key.
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        if (isFullscreen) {
                            viewModel.navigateToNextChannel()
                            playCurrentChannel()
                            showFullscreenBanner()
                            hideEpgEventPanel()
                            true
                        } else false
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        if (isFullscreen) {
                            viewModel.navigateToPreviousChannel()
                            playCurrentChannel()
                            showFullscreenBanner()
                            hideEpgEventPanel()
                            true
                        } else false
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (isFullscreen) {
                            if (isEpgEventPanelVisible) {
                                hideEpgEventPanel()
                            } else {
                                showEpgEventPanel()
                            }
                            true
                        } else false
                    }
                    // Closes the panel in any mode. When no panel is open it is left to focus
                    // navigation.
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        if (isEpgEventPanelVisible) {
                            hideEpgEventPanel()
                            true
                        } else false
                    }
                    // Toggles fullscreen. Entering it requires a current channel, and otherwise
                    // the key is not consumed.
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                        if (isFullscreen) {
                            exitFullscreen()
                            true
                        } else {
                            val state = viewModel.state.value
                            if (state.currentChannel != null) {
                                enterFullscreen()
                                true
                            } else false
                        }
                    }
                    else -> false
                }
            } else {
                false
            }
        }
    }
    
    private fun isLayoutRtl(): Boolean = binding.root.layoutDirection == View.LAYOUT_DIRECTION_RTL
    
    /**
     * Does not change view model state, so callers select or set the channel themselves. The
     * stream info is reset before playback starts, so late track callbacks fill in the new
     * channel's values.
     */
    private fun playChannel(channel: ChannelEntity) {
        currentStreamInfo = StreamInfo()
        sharedPlayer.playChannel(channel)
        updateNoChannelState(false)
        channelAdapter.setPlayingChannel(channel.id)
    }
    
    private fun playCurrentChannel() {
        val state = viewModel.state.value
        state.currentChannel?.let { channel ->
            playChannel(channel)
        }
    }
    
    /**
     * Reparents the one PlayerView instead of using a second one. A view can have only one parent,
     * so it is removed before addView, which would throw otherwise. Index 0 places it below the
     * banner and panel in drawing order.
     */
    private fun enterFullscreen() {
        isFullscreen = true
        hidePlayerControls()
        
        binding.mainContent.gone()
        binding.fullscreenContainer.visible()
        
        // Move PlayerView to fullscreen container
        (binding.playerView.parent as? ViewGroup)?.removeView(binding.playerView)
        binding.fullscreenContainer.addView(binding.playerView, 0, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        
        // Show channel info banner
        showFullscreenBanner()
        // Gives focus back to the root so the D-pad handler in setupKeyHandling receives keys in
        // fullscreen.
        binding.root.requestFocus()
    }
    
    /**
     * Reverses enterFullscreen. The banner clock is not removed here, because it stops itself once
     * isFullscreen is false. Focus returns to the playing channel's row.
     */
    private fun exitFullscreen() {
        isFullscreen = false
        hideHandler.removeCallbacks(hideBannerRunnable)
        hideEpgEventPanel()
        
        // Move PlayerView back to inline player container
        (binding.playerView.parent as? ViewGroup)?.removeView(binding.playerView)
        binding.playerContainer.addView(binding.playerView, 0, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
        
        binding.fullscreenContainer.gone()
        binding.fullscreenChannelBanner.channelInfoBanner.gone()
        binding.mainContent.visible()
        focusCurrentChannel()
    }
    
    /**
     * Does nothing when no channel is playing or the playing channel is not in the list now shown,
     * for example after switching to another category.
     */
    private fun focusCurrentChannel() {
        val state = viewModel.state.value
        val currentChannel = state.currentChannel ?: return
        
        val channelIndex = state.channels.indexOfFirst { it.id == currentChannel.id }
        if (channelIndex >= 0) {
            channelAdapter.scrollToAndFocus(channelIndex)
        }
    }
    
    /**
     * With no selected category it falls back to the first row, and with an empty list it does
     * nothing.
     */
    private fun focusSelectedCategory() {
        val currentPosition = categoryAdapter.getSelectedPosition()
        if (currentPosition >= 0) {
            categoryAdapter.scrollToAndFocus(currentPosition)
        } else {
            val list = categoryAdapter.currentList
            if (list.isNotEmpty()) {
                categoryAdapter.scrollToAndFocus(0)
            }
        }
    }
    
    /**
     * The category scroll happens at once. The channel lookup waits 200 ms and reads state again,
     * so it uses the channel list as it is then instead of the earlier snapshot.
     */
    private fun scrollToInitialSelection(category: CategoryEntity, channel: ChannelEntity) {
        val state = viewModel.state.value
        
        val categoryIndex = state.categories.indexOfFirst { it.id == category.id }
        if (categoryIndex >= 0) {
            binding.categoryList.scrollToPosition(categoryIndex)
            categoryAdapter.setSelectedCategory(category.category_id)
        }
        
        binding.channelList.postDelayed({
            val newState = viewModel.state.value
            val channelIndex = newState.channels.indexOfFirst { it.id == channel.id }
            if (channelIndex >= 0) {
                channelAdapter.setSelectedChannel(channel.id)
                channelAdapter.setPlayingChannel(channel.id)
                
                // In fullscreen the row is only scrolled and not focused, so focus stays on the
                // root for the key handler.
                if (!isFullscreen) {
                    channelAdapter.scrollToAndFocus(channelIndex)
                } else {
                    binding.channelList.scrollToPosition(channelIndex)
                }
            }
        }, 200)
    }
    
    /**
     * Fills the banner from the current state and restarts its clock and 7 second hide timer. When
     * there is no current channel, the fields keep their previous contents, but the banner is
     * still shown.
     */
    private fun showFullscreenBanner() {
        val state = viewModel.state.value
        val banner = binding.fullscreenChannelBanner
        
        state.currentChannel?.let { channel ->
            banner.dateTimeText.text = dateTimeFormat.format(Date())
            
            if (!channel.channel_icon.isNullOrBlank()) {
                Glide.with(this)
                    .load(channel.channel_icon)
                    .placeholder(R.drawable.ic_placeholder)
                    .error(R.drawable.ic_placeholder)
                    .centerInside()
                    .into(banner.channelLogo)
            } else {
                banner.channelLogo.setImageResource(R.drawable.ic_placeholder)
            }
            
            banner.channelName.text = channel.channel_name
            
            state.currentProgram?.let { program ->
                banner.programTimeTitle.text = getString(
                    R.string.epg_event_title_with_time,
                    timeFormat.format(Date(program.start_time * 1000)),
                    timeFormat.format(Date(program.end_time * 1000)),
                    program.title
                )
                banner.programTimeTitle.visible()
                
                banner.programDescription.text = program.description ?: ""
                if (program.description.isNullOrBlank()) {
                    banner.programDescription.gone()
                } else {
                    banner.programDescription.visible()
                }
                // Selecting the TextView lets a marquee ellipsize, if the layout sets one, scroll
                // the long description.
                banner.programDescription.isSelected = true
                
                val now = System.currentTimeMillis() / 1000
                val duration = program.end_time - program.start_time
                val elapsed = now - program.start_time
                // For example, a program from 20:00 to 21:00 lasts 3600 s. At 20:15, elapsed is
                // 900, and 900 * 100 / 3600 gives 25. Before the start the value clamps to 0 and
                // after the end to 100, and a zero or negative duration gives 0.
                val progress = if (duration > 0) ((elapsed * 100) / duration).toInt().coerceIn(0, 100) else 0
                banner.programProgress.progress = progress
                banner.progressPercent.text = getString(R.string.progress_percent_format, progress)
                banner.programProgress.visible()
                banner.progressPercent.visible()
            } ?: run {
                banner.programTimeTitle.text = getString(R.string.epg_no_info)
                banner.programDescription.gone()
                banner.programProgress.gone()
                banner.progressPercent.gone()
            }
            
            state.nextProgram?.let { nextProgram ->
                banner.nextProgramText.text = getString(
                    R.string.epg_next_program,
                    timeFormat.format(Date(nextProgram.start_time * 1000)),
                    nextProgram.title
                )
                banner.nextProgramRow.visible()
            } ?: run {
                banner.nextProgramRow.gone()
            }
            
            val categoryName = state.selectedCategory?.category_name
            if (!categoryName.isNullOrBlank()) {
                banner.categoryChip.text = categoryName
                banner.categoryChip.visible()
            } else {
                banner.categoryChip.gone()
            }
            
            // The resolution appears among the tech chips updated below, and this chip stays
            // hidden.
            banner.resolutionChip.gone()
            
            updateTechInfoChips()
        }
        
        banner.channelInfoBanner.visible()
        // Removing before posting keeps a single clock chain running, however many times the
        // banner is reshown.
        hideHandler.removeCallbacks(updateTimeRunnable)
        hideHandler.post(updateTimeRunnable)
        hideHandler.removeCallbacks(hideBannerRunnable)
        hideHandler.postDelayed(hideBannerRunnable, bannerHideDelayMs)
    }
    
    private fun hideFullscreenBanner() {
        hideHandler.removeCallbacks(updateTimeRunnable)
        binding.fullscreenChannelBanner.channelInfoBanner.gone()
    }
    
    /**
     * Fills the side panel with the current program, or with only the no-info line when there is
     * none. It then slides in from its own width to 0 over 250 ms and schedules a hide 10 seconds
     * later.
     */
    private fun showEpgEventPanel() {
        val panel = binding.epgEventPanel
        val state = viewModel.state.value
        
        val program = state.currentProgram
        if (program != null) {
            panel.epgPanelNoInfo.gone()
            
            panel.epgPanelTitle.text = program.title
            panel.epgPanelTitle.visible()
            
            panel.epgPanelTimeRange.text = getString(
                R.string.epg_event_duration,
                timeFormat.format(Date(program.start_time * 1000)),
                timeFormat.format(Date(program.end_time * 1000)),
                ((program.end_time - program.start_time) / 60).toInt()
            )
            panel.epgPanelTimeRange.visible()
            
            val now = System.currentTimeMillis() / 1000
            val duration = program.end_time - program.start_time
            val elapsed = now - program.start_time
            val progress = if (duration > 0) ((elapsed * 100) / duration).toInt().coerceIn(0, 100) else 0
            panel.epgPanelProgress.progress = progress
            panel.epgPanelProgressPercent.text = getString(R.string.progress_percent_format, progress)
            panel.epgPanelProgressRow.visible()
            panel.epgPanelDivider.visible()
            
            if (!program.description.isNullOrBlank()) {
                panel.epgPanelDescription.text = program.description
                panel.epgPanelDescription.visible()
            } else {
                panel.epgPanelDescription.gone()
            }
            
            // The chips container shows only when at least one of category, rating or language is
            // present.
            var hasAnyChip = false
            
            if (!program.category.isNullOrBlank()) {
                panel.epgPanelCategoryChip.text = program.category
                panel.epgPanelCategoryChip.visible()
                hasAnyChip = true
            } else {
                panel.epgPanelCategoryChip.gone()
            }
            
            if (!program.rating.isNullOrBlank()) {
                panel.epgPanelRatingChip.text = program.rating
                panel.epgPanelRatingChip.visible()
                hasAnyChip = true
            } else {
                panel.epgPanelRatingChip.gone()
            }
            
            if (!program.language.isNullOrBlank()) {
                panel.epgPanelLanguageChip.text = program.language
                panel.epgPanelLanguageChip.visible()
                hasAnyChip = true
            } else {
                panel.epgPanelLanguageChip.gone()
            }
            
            if (hasAnyChip) {
                panel.epgPanelChipsContainer.visible()
            } else {
                panel.epgPanelChipsContainer.gone()
            }
        } else {
            panel.epgPanelTitle.gone()
            panel.epgPanelTimeRange.gone()
            panel.epgPanelProgressRow.gone()
            panel.epgPanelDivider.gone()
            panel.epgPanelDescription.gone()
            panel.epgPanelChipsContainer.gone()
            panel.epgPanelNoInfo.visible()
        }
        
        // The width is 0 before the panel's first layout, so a fallback of 360 dp, converted to
        // pixels by the display density, sets the starting offset.
        val panelWidth = panel.epgEventPanel.width.toFloat().takeIf { it > 0 } ?: (360 * resources.displayMetrics.density)
        panel.epgEventPanel.translationX = panelWidth
        panel.epgEventPanel.visible()
        panel.epgEventPanel.animate().translationX(0f).setDuration(250).start()
        isEpgEventPanelVisible = true
        
        hideHandler.removeCallbacks(hideEpgPanelRunnable)
        hideHandler.postDelayed(hideEpgPanelRunnable, epgPanelHideDelayMs)
    }
    
    private fun hideEpgEventPanel() {
        // Returns early when the panel is already closed, so the many callers, such as D-pad Up
        // and Down and exitFullscreen, can call it freely.
        if (!isEpgEventPanelVisible) return
        
        hideHandler.removeCallbacks(hideEpgPanelRunnable)
        // The flag is cleared before the 200 ms slide-out ends. The view becomes gone only in the
        // end action.
        isEpgEventPanelVisible = false
        val panel = binding.epgEventPanel.epgEventPanel
        val panelWidth = panel.width.toFloat().takeIf { it > 0 } ?: (360 * resources.displayMetrics.density)
        panel.animate()
            .translationX(panelWidth)
            .setDuration(200)
            .withEndAction {
                panel.gone()
            }
            .start()
    }
    
    /**
     * True hides the controls and all program detail rows and shows the no-channel and no-EPG
     * texts. False only hides the placeholder and shows the badge, and observeState restores the
     * program rows.
     */
    private fun updateNoChannelState(noChannel: Boolean) {
        if (noChannel) {
            binding.noChannelPlaceholder.visible()
            binding.playerTopBar.gone()
            binding.playerBottomControls.gone()
            binding.noEpgText.visible()
            binding.programTitle.gone()
            binding.programTime.gone()
            binding.progressContainer.gone()
            binding.programDescription.gone()
            binding.nowPlayingBadge.gone()
        } else {
            binding.noChannelPlaceholder.gone()
            binding.nowPlayingBadge.visible()
        }
    }
    
    /**
     * Starts three collectors in the view lifecycle scope. The autoplay one runs only without a
     * target channel, because loadTargetChannel starts playback in that case.
     */
    private fun observeState() {
        if (targetChannelId <= 0) {
            viewLifecycleOwner.lifecycleScope.launch {
                viewModel.autoplayChannel.collect { channel ->
                    viewModel.setCurrentChannelFromSharedPlayer(channel)
                    playChannel(channel)
                    channelAdapter.setSelectedChannel(channel.id)
                    
                    // Null when the channel is not in the list now shown. That null still counts
                    // as a change if the stored category id was not null.
                    val categoryId = viewModel.state.value.channels
                        .find { it.id == channel.id }?.category_id
                    if (categoryId != previousSelectedCategoryId) {
                        previousSelectedCategoryId = categoryId
                        isCategoryChanging = false
                    }
                    
                    // Entering fullscreen for each autoplayed channel honors the startFullscreen
                    // argument, even when the autoplay arrives after the view is set up.
                    if (startInFullscreen) {
                        enterFullscreen()
                    }
                }
            }
        }
        
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.initialSelectionReady.collect { selection ->
                val (category, channel) = selection
                scrollToInitialSelection(category, channel)
                
                // Recorded so the next autoplay clears isCategoryChanging only when it lands in a
                // different category.
                previousSelectedCategoryId = category.category_id
                
                if (startInFullscreen) {
                    enterFullscreen()
                }
            }
        }
        
        viewLifecycleOwner.lifecycleScope.launch {
            // The block does not suspend, so collectLatest never cancels it partway. Each emission
            // is applied in full before the next one.
            viewModel.state.collectLatest { state ->
                if (state.isLoading) {
                    binding.categoryLoading.visible()
                    binding.channelLoading.visible()
                } else {
                    binding.categoryLoading.gone()
                    binding.channelLoading.gone()
                }
                
                // The selection is set before submitList, so rows bound for the new list already
                // see the right selected and playing ids.
                categoryAdapter.setSelectedCategory(state.selectedCategory?.category_id)
                categoryAdapter.submitList(state.categories)
                
                channelAdapter.setSelectedChannel(state.selectedChannel?.id ?: -1)
                channelAdapter.setPlayingChannel(state.currentChannel?.id ?: -1)
                channelAdapter.submitList(state.channels)
                // Redraws only while the grid is open, the data is not empty, and the list is a
                // different object from the one last drawn.
                if (isEpgGridVisible && state.epgGridData.isNotEmpty() && state.epgGridData !== drawnEpgGridData) {
                    drawnEpgGridData = state.epgGridData
                    epgCanvasGrid?.showEPG(state.epgGridData, state.currentChannel?.channel_id)
                }
                
                // With no current channel these rows are left alone here, and
                // updateNoChannelState(true) below hides them.
                if (state.currentChannel != null) {
                    if (state.currentProgram != null) {
                        binding.programTitle.text = state.currentProgram.title
                        binding.programTime.text = getString(
                            R.string.epg_event_duration,
                            timeFormat.format(Date(state.currentProgram.start_time * 1000)),
                            timeFormat.format(Date(state.currentProgram.end_time * 1000)),
                            ((state.currentProgram.end_time - state.currentProgram.start_time) / 60).toInt()
                        )
                        binding.programTitle.visible()
                        binding.programTime.visible()
                        binding.noEpgText.gone()
                        
                        if (!state.currentProgram.description.isNullOrBlank()) {
                            binding.programDescription.text = state.currentProgram.description
                            binding.programDescription.visible()
                        } else {
                            binding.programDescription.gone()
                        }
                        
                        val now = System.currentTimeMillis() / 1000
                        val duration = state.currentProgram.end_time - state.currentProgram.start_time
                        val elapsed = now - state.currentProgram.start_time
                        // Same progress formula as the banner: elapsed over duration in percent,
                        // clamped to 0 to 100, or 0 for a duration of zero or less.
                        val progress = if (duration > 0) ((elapsed * 100) / duration).toInt().coerceIn(0, 100) else 0
                        binding.programProgress.progress = progress
                        binding.progressPercent.text = getString(R.string.progress_percent_format, progress)
                        binding.progressContainer.visible()
                    } else {
                        binding.programTitle.gone()
                        binding.programTime.gone()
                        binding.progressContainer.gone()
                        binding.programDescription.gone()
                        binding.noEpgText.visible()
                    }
                }
                
                upcomingProgramAdapter.submitList(state.upcomingPrograms)
                
                state.currentChannel?.let { channel ->
                    updateNoChannelState(false)
                } ?: run {
                    updateNoChannelState(true)
                }
                
                // Any emission ends the input lock, including one not caused by the category click
                // that set it.
                isCategoryChanging = false
            }
        }
    }
    
    /**
     * For example 3725 s gives "1:02:05" and 125 s gives "2:05". The hours part appears only from
     * one hour upward.
     */
    private fun formatDuration(seconds: Long): String {
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val secs = seconds % 60
        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, secs)
        } else {
            String.format("%d:%02d", minutes, secs)
        }
    }
    
    override fun onPause() {
        super.onPause()
        // Detaches the player from the view without pausing it. onResume attaches it again.
        binding.playerView.player = null
    }
    
    override fun onResume() {
        super.onResume()
        binding.playerView.player = sharedPlayer.getPlayer()
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Every posted runnable reads the binding, so all four are removed before the binding is
        // cleared. After that, the !! getter would throw.
        hideHandler.removeCallbacks(hideBannerRunnable)
        hideHandler.removeCallbacks(hideControlsRunnable)
        hideHandler.removeCallbacks(updateTimeRunnable)
        hideHandler.removeCallbacks(hideEpgPanelRunnable)
        // Removes only this fragment's listener from the shared player, which stays alive for the
        // rest of the app.
        playerListener?.let { sharedPlayer.getPlayer().removeListener(it) }
        playerListener = null
        _binding = null
    }
}
