/*
 * Plays one stream in a Media3 ExoPlayer and lays a control overlay over it that works from both
 * touch and D-pad keys, with pickers for audio and subtitle tracks and, for non-live content,
 * resume and saved progress. onViewCreated gets the DAOs and the start position, builds the
 * player, wires views, keys and back handling, then prepares the media. The player listener drives
 * the buffering spinner, the duration, the track lists, the one-time resume seek and the exit on
 * end. Every interaction re-arms one shared main-thread timer that hides the controls after three
 * seconds. onPause writes progress to the database, and onDestroyView releases the player and the
 * binding.
 */
package com.lornerel.tv.ui.player

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.lornerel.data.db.EpisodeDao
import com.lornerel.data.db.MovieDao
import com.lornerel.tv.MainActivity
import com.lornerel.tv.R
import com.lornerel.tv.databinding.FragmentPlayerBinding
import com.lornerel.tv.ui.theme.GlassDialogBuilder
import com.lornerel.tv.util.gone
import com.lornerel.tv.util.visible
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

class PlayerFragment : Fragment() {

    /**
     * Holds the view binding only between onCreateView and onDestroyView; reading binding outside
     * that window throws, which is why the progress updater checks _binding first.
     */
    private var _binding: FragmentPlayerBinding? = null
    private val binding get() = _binding!!
    private val args: PlayerFragmentArgs by navArgs()

    private lateinit var movieDao: MovieDao
    private lateinit var episodeDao: EpisodeDao

    /**
     * Created in setupPlayer and nulled in onDestroyView, so every use goes through a null-safe
     * call and does nothing once the view is gone.
     */
    private var player: ExoPlayer? = null
    /**
     * One handler and one runnable instance, so removeCallbacks can cancel whichever hide is
     * pending before a new one is posted.
     */
    private val hideHandler = Handler(Looper.getMainLooper())
    private val hideControlsRunnable = Runnable { hideControls() }
    private val controlsHideDelayMs: Long = 3000L
    /**
     * Starts true because onViewCreated shows the overlay at once; the key listener branches on
     * this flag, so it must change together with the overlay's visibility.
     */
    private var isControlsVisible = true
    /**
     * Both lists are rebuilt by updateTrackInfo, and the picker dialogs index into them by
     * position.
     */
    private var audioTracks: List<TrackInfo> = emptyList()
    private var subtitleTracks: List<TrackInfo> = emptyList()

    // Reanudar desde posición guardada
    private var pendingStartPosition: Long = 0L

    /**
     * groupIndex and trackIndex locate the track in currentTracks.groups as it was when the list
     * was built; language may be null when the format carries none.
     */
    data class TrackInfo(
        val groupIndex: Int,
        val trackIndex: Int,
        val name: String,
        val language: String?
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        /**
         * attachToRoot is false because the fragment manager adds the returned root to the
         * container.
         */
        _binding = FragmentPlayerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws if the fragment is hosted by any activity other than MainActivity.
        val mainActivity = requireActivity() as MainActivity
        movieDao = mainActivity.appContainer.database.movieDao()
        episodeDao = mainActivity.appContainer.database.episodeDao()

        // Cargar posición de reanudación si viene en args
        pendingStartPosition = args.startPosition

        // setupPlayer must run first: setupViews starts the progress updater and playContent
        // prepares media, and both act only through player, silently doing nothing while it is
        // null.
        setupPlayer()
        setupViews()
        setupKeyHandling()
        setupBackHandler()
        playContent()

        // Mostrar controles al entrar
        showControls()
        // The overlay shows on entry and hides after the three-second delay unless the user
        // interacts.
        scheduleHideControls()
    }

    private fun setupBackHandler() {
        // Bound to viewLifecycleOwner so the callback is removed with the view; being enabled, it
        // takes every system back press and turns it into the exit dialog.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    showExitConfirmation()
                }
            }
        )
    }

    private fun showExitConfirmation() {
        player?.pause()
        // Captured by the dialog lambdas so the dismiss listener can tell an OK exit from every
        // other way of closing.
        var exiting = false

        GlassDialogBuilder(requireContext())
            .setTitle(R.string.player_exit_title)
            .setMessage(R.string.player_exit_message)
            .setPositiveButton(R.string.ok) { dialog ->
                exiting = true
                dialog.dismiss()
                // Dismiss runs first, but exiting is already true, so the dismiss listener does
                // not restart playback on the way out.
                findNavController().navigateUp()
            }
            .setNegativeButton(R.string.cancel) { dialog ->
                dialog.dismiss()
                // The dismiss listener that follows also calls play(), since exiting stays false
                // on this path.
                player?.play()
            }
            .setOnDismissListener {
                // Resumes on every dismissal but OK's exit, so closing the dialog by any other path
                // doesn't leave playback paused.
                if (!exiting) player?.play()
            }
            .show()
    }

    private fun setupPlayer() {
        // With PREFER, extension renderers bundled with the app are tried before the platform
        // decoders for the same format.
        val renderersFactory = DefaultRenderersFactory(requireContext())
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)

        val exoPlayer = ExoPlayer.Builder(requireContext(), renderersFactory).build()

        binding.playerView.player = exoPlayer

        exoPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    Player.STATE_BUFFERING -> {
                        binding.bufferingProgress.visible()
                    }
                    Player.STATE_READY -> {
                        binding.bufferingProgress.gone()
                        // Duration and the track list are read here because they only become
                        // meaningful once the player is ready.
                        updateDuration()
                        updateTrackInfo()

                        // Reanudar desde posición guardada (solo VOD)
                        if (pendingStartPosition > 0L && !args.isLive) {
                            player?.seekTo(pendingStartPosition)
                            pendingStartPosition = 0L
                        }
                    }
                    Player.STATE_ENDED -> {
                        // No auto-navegar en live
                        if (!args.isLive) {
                            // A finished non-live item leaves the screen without the exit dialog;
                            // a live stream that ends stays on screen.
                            findNavController().navigateUp()
                        }
                    }
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // The play/pause icon follows the player's real state here rather than in the
                // button's click handler; only a start of playback re-arms the hide timer.
                updatePlayPauseButton()
                if (isPlaying) scheduleHideControls()
            }

            override fun onTracksChanged(tracks: Tracks) {
                updateTrackInfo()
            }
        })

        player = exoPlayer
    }

    private fun updatePlayPauseButton() {
        val icon = if (player?.isPlaying == true) R.drawable.ic_pause else R.drawable.ic_play
        binding.playPauseButton.setImageResource(icon)
    }

    private fun updateTrackInfo() {
        // Runs on READY and on every track change, replacing both lists as a whole; returns early
        // if there is no player.
        val tracks = player?.currentTracks ?: return
        val audioList = mutableListOf<TrackInfo>()
        val subtitleList = mutableListOf<TrackInfo>()

        for ((groupIndex, group) in tracks.groups.withIndex()) {
            val trackType = group.type
            for (trackIndex in 0 until group.length) {
                val format = group.getTrackFormat(trackIndex)
                val lang = format.language
                // Prefers a non-blank label, then the language's display name, then the numbered
                // fallback string. For example, a track at index 0 with no label and no language
                // gets player_track_unknown formatted with 1.
                val name = format.label?.takeIf { it.isNotBlank() }
                    ?: lang?.takeIf { it.isNotBlank() }?.let { getLanguageName(it) }
                    ?: getString(R.string.player_track_unknown, trackIndex + 1)

                // Tracks of any other type, such as video, are skipped.
                when (trackType) {
                    C.TRACK_TYPE_AUDIO -> audioList.add(TrackInfo(groupIndex, trackIndex, name, lang))
                    C.TRACK_TYPE_TEXT  -> subtitleList.add(TrackInfo(groupIndex, trackIndex, name, lang))
                }
            }
        }

        audioTracks = audioList
        subtitleTracks = subtitleList
    }

    private fun getLanguageName(languageCode: String): String {
        // The name comes from Locale.displayLanguage, in the device's default locale; if building
        // it throws, the raw code is shown instead.
        return try {
            val locale = java.util.Locale(languageCode)
            locale.displayLanguage
        } catch (e: Exception) {
            languageCode
        }
    }

    private fun setupViews() {
        binding.titleText.text = args.title

        binding.backButton.setOnClickListener {
            showExitConfirmation()
        }

        binding.playerView.setOnClickListener {
            toggleControls()
        }

        // The icon is not changed here; it updates when onIsPlayingChanged fires.
        binding.playPauseButton.setOnClickListener {
            player?.let {
                if (it.isPlaying) it.pause() else it.play()
            }
            scheduleHideControls()
        }

        // Selección de pistas siempre disponible
        binding.audioButton.setOnClickListener { showAudioTrackSelector() }
        binding.subtitleButton.setOnClickListener { showSubtitleTrackSelector() }

        // Foco en controles
        val focusableControls = listOf(
            binding.backButton,
            binding.audioButton,
            binding.subtitleButton,
            binding.seekBackButton,
            binding.playPauseButton,
            binding.seekForwardButton,
            binding.progressBar
        )
        // Moving D-pad focus between controls re-arms the hide timer, so the overlay stays up
        // while the user navigates it.
        for (control in focusableControls) {
            control.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) scheduleHideControls()
            }
        }

        // Progress is measured in milliseconds, since the updater sets max to the duration in ms,
        // so each key step on the bar moves 10 s; key-driven changes arrive with fromUser true and
        // seek at once.
        binding.progressBar.keyProgressIncrement = 10_000

        // Live mode hides every seek control and never starts the progress updater, so the bar is
        // never filled in.
        if (args.isLive) {
            // Modo Live: ocultar botones de retroceso/avance, barra de progreso y tiempo
            binding.seekBackButton.gone()
            binding.seekForwardButton.gone()
            binding.progressContainer.gone()
            binding.timeText.gone()
        } else {
            // Modo VOD
            binding.seekBackButton.setOnClickListener {
                player?.let {
                    // Clamped at zero: at a position of 7_000 ms the result is max(0, -3_000) = 0.
                    val newPos = maxOf(0, it.currentPosition - 10_000)
                    it.seekTo(newPos)
                }
                scheduleHideControls()
            }

            binding.seekForwardButton.setOnClickListener {
                player?.let {
                    // An unknown duration (C.TIME_UNSET) sets no bound.
                    val newPos = if (it.duration == C.TIME_UNSET) it.currentPosition + 10_000
                    else minOf(it.duration, it.currentPosition + 10_000)
                    it.seekTo(newPos)
                }
                scheduleHideControls()
            }

            // While a touch drag is in progress only the time label follows the thumb; the single
            // seek happens on release, and the hide timer is cancelled until then.
            var isTrackingTouch = false
            binding.progressBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // fromUser separates user changes from the updater's own progress writes,
                    // which must not cause seeks.
                    if (fromUser) {
                        binding.currentTimeText.text = formatTime(progress.toLong())
                        if (!isTrackingTouch) {
                            player?.seekTo(progress.toLong())
                            scheduleHideControls()
                        }
                    }
                }
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    isTrackingTouch = true
                    hideHandler.removeCallbacks(hideControlsRunnable)
                }
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    isTrackingTouch = false
                    // Seeks to where the thumb was let go and restarts the hide countdown that
                    // onStartTrackingTouch cancelled.
                    seekBar?.let { player?.seekTo(it.progress.toLong()) }
                    scheduleHideControls()
                }
            })

            // Solo iniciar progress updater en VOD
            startProgressUpdater()
        }
    }

    private fun showAudioTrackSelector() {
        // With no audio tracks known yet, only a toast appears and no dialog is opened.
        if (audioTracks.isEmpty()) {
            Toast.makeText(requireContext(), R.string.player_no_audio_tracks, Toast.LENGTH_SHORT).show()
            return
        }
        val names = audioTracks.map { it.name }.toTypedArray()
        GlassDialogBuilder(requireContext())
            .setTitle(R.string.player_audio)
            .setItems(names) { dialog, which ->
                dialog.dismiss()
                selectAudioTrack(audioTracks[which])
            }
            .setNegativeButton(R.string.cancel)
            .show()
        // The hide timer is re-armed when the dialog opens and keeps running while it is shown.
        scheduleHideControls()
    }

    private fun showSubtitleTrackSelector() {
        // Entry 0 is the "off" choice, so subtitle choices are shifted by one: which = 2 selects
        // subtitleTracks[1].
        val names = mutableListOf(getString(R.string.player_subtitles_off))
        names.addAll(subtitleTracks.map { it.name })
        GlassDialogBuilder(requireContext())
            .setTitle(R.string.player_subtitles)
            .setItems(names.toTypedArray()) { dialog, which ->
                dialog.dismiss()
                if (which == 0) disableSubtitles()
                else selectSubtitleTrack(subtitleTracks[which - 1])
            }
            .setNegativeButton(R.string.cancel)
            .show()
        scheduleHideControls()
    }

    private fun selectAudioTrack(track: TrackInfo) {
        val p = player ?: return
        val tracks = p.currentTracks
        // The stored groupIndex may be stale if the tracks changed since the list was built, so a
        // group index past the end is ignored rather than throwing.
        if (track.groupIndex < tracks.groups.size) {
            val group = tracks.groups[track.groupIndex]
            val override = TrackSelectionOverride(group.mediaTrackGroup, track.trackIndex)
            // setOverrideForType replaces any earlier override of the same track type, so only one
            // audio choice is kept.
            p.trackSelectionParameters = p.trackSelectionParameters
                .buildUpon()
                .setOverrideForType(override)
                .build()
        }
    }

    private fun selectSubtitleTrack(track: TrackInfo) {
        val p = player ?: return
        val tracks = p.currentTracks
        if (track.groupIndex < tracks.groups.size) {
            val group = tracks.groups[track.groupIndex]
            val override = TrackSelectionOverride(group.mediaTrackGroup, track.trackIndex)
            // Text tracks are re-enabled too, which undoes an earlier disableSubtitles.
            p.trackSelectionParameters = p.trackSelectionParameters
                .buildUpon()
                .setOverrideForType(override)
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                .build()
        }
    }

    private fun disableSubtitles() {
        player?.let {
            // Turns off the whole text track type but keeps any subtitle override, so a later
            // selection only needs to re-enable the type.
            it.trackSelectionParameters = it.trackSelectionParameters
                .buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                .build()
        }
    }

    private fun setupKeyHandling() {
        // The root must be able to hold focus for its key listener to receive keys; hideControls
        // hands focus back to it for the same reason.
        binding.root.isFocusableInTouchMode = true
        binding.root.requestFocus()
        binding.root.setOnKeyListener { _, keyCode, event ->
            var consumed = false
            // Only key-down events are handled; key-up events return false and pass on.
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_CENTER,
                    KeyEvent.KEYCODE_ENTER -> {
                        // When the controls are already visible the key is not consumed, so the
                        // focused control gets its normal click.
                        if (!isControlsVisible) {
                            showControls()
                            binding.playPauseButton.requestFocus()
                            scheduleHideControls()
                            consumed = true
                        }
                    }
                    KeyEvent.KEYCODE_BACK -> {
                        // With the controls up, the first back press only hides them; a second one
                        // opens the exit dialog, and consuming it stops the back dispatcher from
                        // opening the dialog a second time.
                        if (isControlsVisible) {
                            hideControls()
                            binding.root.requestFocus()
                            consumed = true
                        } else {
                            showExitConfirmation()
                            consumed = true
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        // With the controls hidden, a live stream consumes the key and does
                        // nothing; with them visible, the key is left unconsumed so focus can
                        // move.
                        if (!isControlsVisible) {
                            // En live: no seek
                            if (!args.isLive) {
                                player?.let {
                                    val newPos = maxOf(0, it.currentPosition - 10_000)
                                    it.seekTo(newPos)
                                }
                                showControls()
                                binding.playPauseButton.requestFocus()
                                scheduleHideControls()
                            }
                            consumed = true
                        } else {
                            // Controles visibles: resetear timer
                            scheduleHideControls()
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (!isControlsVisible) {
                            if (!args.isLive) {
                                player?.let {
                                    // An unknown duration (C.TIME_UNSET) sets no bound.
                                    val newPos = if (it.duration == C.TIME_UNSET) it.currentPosition + 10_000
                                    else minOf(it.duration, it.currentPosition + 10_000)
                                    it.seekTo(newPos)
                                }
                                showControls()
                                binding.playPauseButton.requestFocus()
                                scheduleHideControls()
                            }
                            consumed = true
                        } else {
                            scheduleHideControls()
                        }
                    }
                    KeyEvent.KEYCODE_DPAD_UP,
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        if (!isControlsVisible) {
                            showControls()
                            binding.playPauseButton.requestFocus()
                            scheduleHideControls()
                            consumed = true
                        } else {
                            scheduleHideControls()
                        }
                    }
                }
            }
            // The listener's result tells the view system whether the key was handled.
            consumed
        }
    }

    private fun playContent() {
        val url = args.streamUrl
        // A blank URL shows the error overlay and never prepares the player; otherwise
        // playWhenReady starts playback as soon as the media is ready.
        if (url.isNotBlank()) {
            player?.let {
                val mediaItem = MediaItem.fromUri(Uri.parse(url))
                it.setMediaItem(mediaItem)
                it.prepare()
                it.playWhenReady = true
            }
        } else {
            binding.errorText.text = getString(R.string.player_no_stream_url)
            binding.errorOverlay.visible()
        }
    }

    private fun toggleControls() {
        // Hiding takes effect at once; showing re-arms the timer so the overlay does not stay up
        // forever.
        if (isControlsVisible) hideControls() else { showControls(); scheduleHideControls() }
    }

    private fun showControls() {
        isControlsVisible = true
        binding.controlsOverlay.visible()
        binding.topBar.visible()
        // Focus goes to play/pause so the D-pad lands on the controls; hideControls moves focus
        // back to the root.
        binding.playPauseButton.requestFocus()
    }

    private fun hideControls() {
        isControlsVisible = false
        binding.controlsOverlay.gone()
        binding.topBar.gone()
        binding.root.requestFocus()
    }

    private fun scheduleHideControls() {
        // Cancelling first keeps at most one hide pending, so each call restarts the full three
        // seconds.
        hideHandler.removeCallbacks(hideControlsRunnable)
        hideHandler.postDelayed(hideControlsRunnable, controlsHideDelayMs)
    }

    private fun updateDuration() {
        player?.let { p ->
            val dur = p.duration
            // An unknown duration is C.TIME_UNSET, a negative value, so the dur > 0 check leaves
            // the label unchanged until the length is known.
            if (dur > 0 && !args.isLive) binding.durationText.text = formatTime(dur)
        }
    }

    private fun startProgressUpdater() {
        // The runnable reposts itself every second on its own handler and stops only when it finds
        // _binding null, which happens after onDestroyView.
        val handler = Handler(Looper.getMainLooper())
        val updateRunnable = object : Runnable {
            override fun run() {
                if (_binding == null) return
                player?.let { p ->
                    val pos = p.currentPosition
                    val dur = p.duration
                    if (dur > 0) {
                        binding.progressBar.max = dur.toInt()
                        binding.progressBar.progress = pos.toInt()
                        binding.currentTimeText.text = formatTime(pos)
                    }
                }
                handler.postDelayed(this, 1000)
            }
        }
        handler.post(updateRunnable)
    }

    private fun formatTime(millis: Long): String {
        // Whole seconds are truncated. 3_725_000 ms gives 3725 s, which formats as "1:02:05";
        // 65_000 ms formats as "01:05".
        val totalSeconds = millis / 1000
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds % 3600) / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) String.format("%d:%02d:%02d", hours, minutes, seconds)
        else String.format("%02d:%02d", minutes, seconds)
    }

    // Guardar progreso para reanudación (solo VOD)
    private fun saveProgress() {
        if (args.isLive) return
        val p = player ?: return
        val posMs = p.currentPosition
        val durMs = p.duration
        // Nothing is written at position zero or when the duration is unknown or non-positive.
        if (posMs <= 0 || durMs <= 0) return

        // Values are stored in seconds. For example, 5_700_000 of 6_000_000 ms gives 5700/6000 =
        // 95 %, which counts as watched, so a position of 0 is saved instead of 5700.
        val progressPos = (posMs / 1000).toInt()
        val durSec      = (durMs / 1000).toInt()
        val percentage  = (progressPos.toFloat() / durSec * 100).toInt()
        val isWatched   = percentage >= 95
        val finalPos    = if (isWatched) 0 else progressPos

        val scope = viewLifecycleOwner.lifecycleScope
        // NonCancellable: onDestroyView follows onPause on exit, and the write must still land.
        scope.launch(NonCancellable) {
            try {
                // Any contentType other than "movie" or "episode" writes nothing, and a failing
                // write is dropped silently.
                when (args.contentType) {
                    "movie"   -> movieDao.updateProgress(args.streamId, finalPos, durSec.toString())
                    "episode" -> episodeDao.updateProgress(args.streamId, finalPos, durSec.toString())
                }
            } catch (e: Exception) {}
        }
    }

    override fun onPause() {
        super.onPause()
        // Progress is saved before pausing, and onResume always calls play(), so returning to the
        // screen resumes playback even if the user had paused it.
        saveProgress()
        player?.pause()
    }

    override fun onResume() {
        super.onResume()
        player?.play()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the hide timer needs cancelling here; the progress updater stops on its own once it
        // finds _binding null.
        hideHandler.removeCallbacks(hideControlsRunnable)
        player?.release()
        player = null
        _binding = null
    }
}
