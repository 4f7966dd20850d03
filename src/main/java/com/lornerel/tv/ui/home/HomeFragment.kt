/*
 * Renders the home dashboard: it inflates the layout, builds a view model whose category filters
 * depend on the selected profile, shows the shared player in a mini preview, and runs a one-second
 * clock. In onViewCreated the view model is built first, because setupPlayer, setupViews,
 * setupFocusListeners and observeState all rely on it or on the binding, in that order. View model
 * state drives the count labels and the now-playing panel, and autoplay emissions start playback
 * through playChannel. The binding exists only from onCreateView to onDestroyView. Navigation goes
 * through navigateSafe, which acts only while home is the current destination.
 */
package com.lornerel.tv.ui.home

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.Player
import androidx.navigation.fragment.findNavController
import com.google.android.material.card.MaterialCardView
import com.lornerel.data.model.ChannelEntity
import com.lornerel.tv.MainActivity
import com.lornerel.tv.R
import com.lornerel.tv.databinding.FragmentHomeBinding
import com.lornerel.tv.player.SharedPlayerController
import com.lornerel.tv.profile.ViewerProfile
import com.lornerel.tv.ui.theme.ThemeColors
import com.lornerel.tv.util.gone
import com.lornerel.tv.util.visible
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.runBlocking

/**
 * Modern home dashboard with mini player preview,
 * live now info panel, and navigation shortcuts.
 */
class HomeFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws from the !! operator.
     */
    private var _binding: FragmentHomeBinding? = null
    private val binding get() = _binding!!
    
    /**
     * Assigned in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: HomeDashboardViewModel
    
    // Shared player
    private lateinit var sharedPlayer: SharedPlayerController
    /**
     * Kept so the same instance can be removed in onDestroyView, since the shared player outlives
     * this view and would otherwise keep calling into a released binding.
     */
    private var playerListener: Player.Listener? = null
    
    // Clock update
    private val clockHandler = Handler(Looper.getMainLooper())
    /**
     * Re-posts itself every 1000 ms, so the chain runs until removeCallbacks clears every pending
     * post of this runnable.
     */
    private val clockUpdateRunnable = object : Runnable {
        override fun run() {
            updateClock()
            clockHandler.postDelayed(this, 1000)
        }
    }
    
    /**
     * SimpleDateFormat is not thread-safe; both formatters are only used from the main-looper
     * handler and from main-thread lifecycle coroutines.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val clockFormat = SimpleDateFormat("EEE, MMM d • HH:mm", Locale.getDefault())

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        val appContainer = (requireActivity() as MainActivity).appContainer
        // With no selected profile the label falls back to "Me", and the profile counts as not
        // Kids.
        val profileName = appContainer.profileStore.selectedProfile.value?.name ?: "Me"
        val isKidsProfile = appContainer.profileStore.selectedProfile.value == ViewerProfile.Kids
        
        // Get shared player from app container
        sharedPlayer = appContainer.sharedPlayerController
        
        // Get kids allowed categories
        val allowedLiveCategories = if (isKidsProfile) {
            // Blocks the main thread until the stored categories are read, so the values exist
            // before the view model constructor needs them; non-Kids profiles pass null instead.
            runBlocking {
                appContainer.kidsPrefs.getAllowedLiveTvCategoriesOnce()
            }
        } else null
        
        val allowedMovieCategories = if (isKidsProfile) {
            runBlocking {
                appContainer.kidsPrefs.getAllowedMoviesCategoriesOnce()
            }
        } else null
        
        val allowedSeriesCategories = if (isKidsProfile) {
            runBlocking {
                appContainer.kidsPrefs.getAllowedSeriesCategoriesOnce()
            }
        } else null
        
        // The factory runs only when no HomeDashboardViewModel is already stored for this
        // fragment; on a later view recreation the existing instance is returned, and the newly
        // captured name and filters are ignored.
        viewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                // The cast is unchecked because create ignores modelClass and always builds
                // HomeDashboardViewModel.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return HomeDashboardViewModel(
                        appContainer.liveTvRepository,
                        appContainer.liveTvPrefs,
                        appContainer.profileStore,
                        appContainer.database.categoryDao(),
                        appContainer.database.channelDao(),
                        appContainer.database.movieDao(),
                        appContainer.database.seriesDao(),
                        appContainer.database.episodeDao(),
                        profileName,
                        allowedLiveCategories,
                        allowedMovieCategories,
                        allowedSeriesCategories
                    ) as T
                }
            }
        ).get(HomeDashboardViewModel::class.java)
        
        binding.profileName.text = profileName
        
        setupPlayer()
        setupViews()
        setupFocusListeners()
        observeState()
        
        // Start clock updates
        startClockUpdates()
    }
    
    /**
     * Must run after the binding exists; the buffering collection uses the view lifecycle scope,
     * so it is cancelled when the view is destroyed.
     */
    private fun setupPlayer() {
        // Attach shared player to mini preview view
        binding.miniPlayerView.player = sharedPlayer.player
        
        // Listen for player state changes
        playerListener = object : Player.Listener {
            // Only changes to isPlaying update the icon; the icon shown before the first change
            // comes from the layout.
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // Update play/pause button icon
                binding.btnPlayPause.setImageResource(
                    if (isPlaying) R.drawable.ic_pause else R.drawable.ic_play
                )
            }
        }
        // Registered on the shared player itself, not the view, so it must be removed in
        // onDestroyView.
        playerListener?.let { sharedPlayer.player.addListener(it) }
        
        // Observe buffering state
        viewLifecycleOwner.lifecycleScope.launch {
            // Shows the buffering indicator while the flow reports true and removes it with gone
            // otherwise.
            sharedPlayer.isBuffering().collect { isBuffering ->
                if (isBuffering) {
                    binding.miniPlayerBuffering.visible()
                } else {
                    binding.miniPlayerBuffering.gone()
                }
            }
        }
    }
    
    /**
     * Called for each autoplay emission; besides starting playback it hides the placeholder and
     * reveals the badge and controls that setupViews hid.
     */
    internal fun playChannel(channel: ChannelEntity) {
        sharedPlayer.playChannel(channel)
        
        // Update UI
        binding.miniPlayerPlaceholder.gone()
        binding.liveBadge.visible()
        binding.playerControls.visible()
    }

    /**
     * Live TV, sync, account, settings and the mini player card keep the shared player running;
     * movies, series, search, favorites and continue watching stop it before navigating.
     */
    private fun setupViews() {
        // Navigation cards - all but Live TV stop the player before navigating
        binding.cardLiveTv.setOnClickListener {
            navigateSafe(R.id.action_home_to_livetv)
        }
        
        binding.cardMovies.setOnClickListener {
            sharedPlayer.stop()
            navigateSafe(R.id.action_home_to_movies)
        }
        
        binding.cardSeries.setOnClickListener {
            sharedPlayer.stop()
            navigateSafe(R.id.action_home_to_series)
        }
        
        binding.cardSearch.setOnClickListener {
            sharedPlayer.stop()
            navigateSafe(R.id.action_home_to_search)
        }
        
        binding.cardFavorites.setOnClickListener {
            sharedPlayer.stop()
            navigateSafe(R.id.action_home_to_favorites)
        }
        
        binding.cardContinueWatching.setOnClickListener {
            sharedPlayer.stop()
            navigateSafe(R.id.action_home_to_continue_watching)
        }
        
        // Quick action buttons
        binding.syncButton.setOnClickListener {
            navigateSafe(R.id.action_home_to_sync)
        }
        
        binding.accountButton.setOnClickListener {
            navigateSafe(R.id.action_home_to_account)
        }
        
        binding.settingsButton.setOnClickListener {
            navigateSafe(R.id.action_home_to_settings)
        }
        
        // Mini player card - fullscreen
        binding.miniPlayerCard.setOnClickListener {
            // Navigate to Live TV in fullscreen mode
            navigateSafe(
                R.id.action_home_to_livetv,
                bundleOf("startFullscreen" to true)
            )
        }
        
        // Mini player focus border
        binding.miniPlayerCard.setOnFocusChangeListener { v, hasFocus ->
            val card = v as? MaterialCardView
            // Uses the same focused and unfocused stroke rules as the navigation cards; views that
            // are not MaterialCardView are left unchanged.
            card?.strokeWidth = if (hasFocus) {
                resources.getDimensionPixelSize(R.dimen.card_stroke_focused)
            } else {
                resources.getDimensionPixelSize(R.dimen.card_stroke_width)
            }
            card?.strokeColor = if (hasFocus) {
                ThemeColors.get(requireContext(), R.color.white)
            } else {
                ThemeColors.get(requireContext(), R.color.gray_700)
            }
        }
        
        // Play/Pause button
        binding.btnPlayPause.setOnClickListener {
            // Toggles based on the player's live isPlaying value; the icon then follows through
            // the listener from setupPlayer.
            val player = sharedPlayer.player
            if (player.isPlaying) {
                player.pause()
            } else {
                player.play()
            }
        }
        
        // Request focus on Live TV card
        binding.cardLiveTv.requestFocus()
        
        // Initially hide live badge and player controls
        binding.liveBadge.gone()
        // Hidden until playChannel runs, so controls never appear before a channel has been
        // started.
        binding.playerControls.gone()
    }

    /**
     * One listener instance is shared by all six cards; it thickens the stroke and switches its
     * colour to white on focus, and restores the normal width and gray_700 on blur.
     */
    private fun setupFocusListeners() {
        // Navigation cards - standard border focus
        val focusListener = View.OnFocusChangeListener { v, hasFocus ->
            val card = v as? MaterialCardView
            card?.strokeWidth = if (hasFocus) {
                resources.getDimensionPixelSize(R.dimen.card_stroke_focused)
            } else {
                resources.getDimensionPixelSize(R.dimen.card_stroke_width)
            }
            card?.strokeColor = if (hasFocus) {
                ThemeColors.get(requireContext(), R.color.white)
            } else {
                ThemeColors.get(requireContext(), R.color.gray_700)
            }
        }
        
        binding.cardLiveTv.onFocusChangeListener = focusListener
        binding.cardMovies.onFocusChangeListener = focusListener
        binding.cardSeries.onFocusChangeListener = focusListener
        binding.cardFavorites.onFocusChangeListener = focusListener
        binding.cardSearch.onFocusChangeListener = focusListener
        binding.cardContinueWatching.onFocusChangeListener = focusListener
    }

    /**
     * Two independent collectors in the view lifecycle scope; both stop when the view is
     * destroyed.
     */
    private fun observeState() {
        // Observe autoplay channel
        viewLifecycleOwner.lifecycleScope.launch {
            // Every emitted channel is played, including repeats of the same channel.
            viewModel.autoplayChannel.collect { channel ->
                playChannel(channel)
            }
        }
        
        // Observe state updates
        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops an unfinished render when a newer state arrives; the body does
            // not suspend, so each state is normally rendered to the end.
            viewModel.state.collectLatest { state ->
                val numberFormat = NumberFormat.getNumberInstance(Locale.getDefault())
                
                // Update counts
                if (state.channelCount > 0) {
                    binding.channelCount.text = getString(R.string.content_count_channels, numberFormat.format(state.channelCount))
                } else {
                    binding.channelCount.text = getString(R.string.dash)
                }
                
                if (state.movieCount > 0) {
                    binding.movieCount.text = getString(R.string.content_count_movies, numberFormat.format(state.movieCount))
                } else {
                    binding.movieCount.text = getString(R.string.dash)
                }
                
                if (state.seriesCount > 0) {
                    binding.seriesCount.text = getString(R.string.content_count_series, numberFormat.format(state.seriesCount))
                } else {
                    binding.seriesCount.text = getString(R.string.dash)
                }
                
                if (state.continueWatchingCount > 0) {
                    // The count is passed as a raw integer here, unlike the other counts, which go
                    // through the locale number format.
                    binding.continueWatchingCount.text = getString(R.string.continue_watching_count, state.continueWatchingCount)
                } else {
                    binding.continueWatchingCount.text = getString(R.string.no_continue_watching)
                }
                
                // Update now playing info
                val lastChannel = state.lastPlayedChannel
                // A non-null last channel shows the info panel; the else branch handles nothing
                // played yet.
                if (lastChannel != null) {
                    binding.programInfoPanel.visible()
                    binding.channelName.text = lastChannel.channel_name
                    
                    // Show category badge
                    state.categoryName?.let { category ->
                        if (category.isNotBlank()) {
                            // A blank category falls back to the live badge text, as does a null
                            // category in the run branch below.
                            binding.categoryBadge.text = category.uppercase()
                            binding.categoryBadge.visible()
                        } else {
                            binding.categoryBadge.text = getString(R.string.live_badge)
                            binding.categoryBadge.visible()
                        }
                    } ?: run {
                        binding.categoryBadge.text = getString(R.string.live_badge)
                        binding.categoryBadge.visible()
                    }
                    // Update current program info
                    val currentProgram = state.currentProgram
                    if (currentProgram != null) {
                        // Calculate progress of the current program
                        val currentTime = System.currentTimeMillis() / 1000
                        // Example: start 1000, end 4600, now 2800 gives elapsed 1800, duration
                        // 3600 and 50 percent. Before the start elapsed stays 0, duration is at
                        // least 1 to avoid division by zero, and the result is clamped to 0–100.
                        val elapsed = (currentTime - currentProgram.start_time).coerceAtLeast(0)
                        val duration = (currentProgram.end_time - currentProgram.start_time).coerceAtLeast(1)
                        val progressPercent = ((elapsed * 100) / duration).toInt().coerceIn(0, 100)
                        
                        binding.programTitle.text = currentProgram.title
                        binding.programTitle.visible()
                        
                        val startTime = timeFormat.format(Date(currentProgram.start_time * 1000))
                        val endTime = timeFormat.format(Date(currentProgram.end_time * 1000))
                        // Example: 5400 seconds gives 90 minutes and the text "1h 30min", while
                        // 2700 seconds gives "45min".
                        val durationMinutes = ((currentProgram.end_time - currentProgram.start_time) / 60).toInt()
                        val durationText = if (durationMinutes >= 60) {
                            "${durationMinutes / 60}h ${durationMinutes % 60}min"
                        } else {
                            "${durationMinutes}min"
                        }
                        binding.programMeta.text = getString(R.string.epg_event_title_with_time, startTime, endTime, durationText)
                        binding.programMeta.visible()
                        
                        // A null or blank description hides the description view rather than
                        // showing empty space.
                        if (!currentProgram.description.isNullOrBlank()) {
                            binding.programDescription.text = currentProgram.description
                            binding.programDescription.visible()
                        } else {
                            binding.programDescription.gone()
                        }
                        
                        // Update progress bars, elapsed/total time and percentage
                        binding.miniPlayerProgress.progress = progressPercent
                        // Both progress bars share the same percentage; the time text shows
                        // elapsed over total, for example 30:00 over 1:00:00.
                        binding.programProgressBar.progress = progressPercent
                        binding.programTimeText.text = getString(R.string.elapsed_total_format, 
                            formatDuration(elapsed), formatDuration(duration))
                        binding.programPercentage.text = getString(R.string.progress_percent_format, progressPercent)
                    } else {
                        // Without EPG data the channel name stands in as the title, and all
                        // progress values are reset to zero.
                        binding.programTitle.text = lastChannel.channel_name
                        binding.programMeta.text = getString(R.string.epg_no_info)
                        binding.programDescription.gone()
                        binding.programTimeText.text = getString(R.string.empty_text)
                        binding.programPercentage.text = getString(R.string.empty_text)
                        binding.miniPlayerProgress.progress = 0
                        binding.programProgressBar.progress = 0
                    }
                } else {
                    // No channel playing - show placeholder
                    // Keep placeholder visible if we have channels
                    if (state.channelCount > 0) {
                        // Channels exist but none was played: the panel shows the Live TV title
                        // and the channel count, and clears the per-program fields.
                        binding.miniPlayerPlaceholder.visible()
                        binding.programInfoPanel.visible()
                        binding.categoryBadge.gone()
                        binding.programTitle.text = getString(R.string.home_live_tv)
                        binding.programMeta.text = getString(R.string.content_count_channels, numberFormat.format(state.channelCount))
                        binding.programDescription.gone()
                        // Reset progress and percentage
                        binding.channelName.text = getString(R.string.empty_text)
                        binding.programTimeText.text = getString(R.string.empty_text)
                        binding.programPercentage.text = getString(R.string.empty_text)
                        binding.programProgressBar.progress = 0
                    } else {
                        // No channels - hide everything
                        binding.miniPlayerPlaceholder.visible()
                        // No channels at all, so only the placeholder stays visible.
                        binding.programInfoPanel.gone()
                        binding.categoryBadge.gone()
                    }
                }
            }
        }
    }
    
    /**
     * Example: 3725 seconds gives "1:02:05" and 125 seconds gives "2:05"; the hours field appears
     * only when hours is above zero. Formatting uses the default locale.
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
    
    /**
     * Posts the first tick at once; the runnable then re-posts itself.
     */
    private fun startClockUpdates() {
        clockHandler.post(clockUpdateRunnable)
    }
    
    /**
     * Removes every pending post of the runnable, which ends the self-repeating chain.
     */
    private fun stopClockUpdates() {
        clockHandler.removeCallbacks(clockUpdateRunnable)
    }
    
    /**
     * Touches the binding, so ticks must be removed before the binding is cleared, as onPause and
     * onDestroyView do.
     */
    private fun updateClock() {
        val now = Date()
        binding.clockText.text = clockFormat.format(now)
    }

    /**
     * Restarts the clock stopped in onPause and re-attaches the player detached there.
     */
    override fun onResume() {
        super.onResume()
        
        // Start clock updates
        startClockUpdates()
        
        // Re-attach player to mini preview
        binding.miniPlayerView.player = sharedPlayer.player
    }

    /**
     * Detaching the view does not stop the shared player, so audio continues while the dashboard
     * is paused.
     */
    override fun onPause() {
        super.onPause()
        
        // Stop clock updates
        stopClockUpdates()
        
        // Detach player from view (but keep playing)
        binding.miniPlayerView.player = null
    }

    /**
     * The listener is removed before the binding is cleared, because its callback writes to
     * binding.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        
        stopClockUpdates()
        
        // Remove player listener
        playerListener?.let { sharedPlayer.player.removeListener(it) }
        playerListener = null
        
        _binding = null
    }
    
    /**
     * Navigates only while home is the current destination, so a second click after navigation has
     * begun does nothing instead of asking NavController for an action the new destination does
     * not have.
     */
    private fun navigateSafe(actionId: Int, args: Bundle? = null) {
        val navController = findNavController()
        val currentDestination = navController.currentDestination
        
        if (currentDestination?.id == R.id.homeFragment) {
            navController.navigate(actionId, args)
        }
    }
}
