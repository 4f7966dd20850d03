/*
 * Shows the detail screen for one movie picked by the streamId navigation argument. loadMovie
 * reads the movie once from the movies repository and draws it. On an activated device it may then
 * ask the repository to refresh the details and redraw with the new data. The buttons go back,
 * open the player from the start or from the saved position, or toggle the movie as a favorite for
 * the selected profile. A flow of favorite state, collected for the life of the view, drives the
 * heart icon. The `movie` field, set by loadMovie, is what the click listeners read.
 */
package com.lornerel.tv.ui.movies

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.lornerel.data.model.MovieEntity
import com.lornerel.data.remote.dto.StbRequest
import com.lornerel.tv.MainActivity
import com.lornerel.tv.R
import com.lornerel.tv.databinding.FragmentMovieDetailBinding
import com.lornerel.tv.util.gone
import com.lornerel.tv.util.loadImage
import com.lornerel.tv.util.loadPoster
import com.lornerel.tv.util.visible
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class MovieDetailFragment : Fragment() {
    
    private var _binding: FragmentMovieDetailBinding? = null
    /**
     * Throws unless called between onCreateView and onDestroyView, so async code that may outlive
     * the view uses _binding instead.
     */
    private val binding get() = _binding!!
    
    private val args: MovieDetailFragmentArgs by navArgs()
    
    /**
     * Stays null until loadMovie's first read returns a movie, so taps on play, resume or favorite
     * before then do nothing.
     */
    private var movie: MovieEntity? = null
    /**
     * Written only by the favorite-status collector and read by updateFavoriteButton.
     */
    private var isFavorite: Boolean = false
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentMovieDetailBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        setupViews()
        // The listeners are attached before loading starts, but they stay inert until `movie` is
        // set.
        loadMovie()
    }
    
    private fun setupViews() {
        binding.backButton.setOnClickListener {
            findNavController().navigateUp()
        }
        
        binding.playButton.setOnClickListener {
            movie?.let { navigateToPlayer(it, startFromBeginning = true) }
        }
        
        binding.resumeButton.setOnClickListener {
            movie?.let { navigateToPlayer(it, startFromBeginning = false) }
        }
        
        binding.favoriteButton.setOnClickListener {
            movie?.let { toggleFavorite(it) }
        }
        
        // Request focus on play button
        binding.playButton.requestFocus()
    }
    
    /**
     * continue_watch is taken as seconds and turned into milliseconds, so 754 becomes 754000. A
     * null value, or a start from the beginning, gives 0.
     */
    private fun navigateToPlayer(movie: MovieEntity, startFromBeginning: Boolean) {
        // Calculate start position
        val startPositionMs = if (startFromBeginning) 0L else (movie.continue_watch?.toLong() ?: 0L) * 1000L
        
        // The player gets the row's id and movie_url, while favorites are keyed by movie_id. A
        // null title is sent as an empty string.
        val action = MovieDetailFragmentDirections.actionMovieDetailToPlayer(
            streamId = movie.id,
            containerExtension = movie.movie_url,
            movieTitle = movie.movie_name ?: "",
            isLive = false,
            startPositionMs = startPositionMs,
            contentType = "movie"
        )
        findNavController().navigate(action)
    }
    
    private fun toggleFavorite(movie: MovieEntity) {
        val container = (requireActivity() as MainActivity).appContainer
        val favoritesRepository = container.favoritesRepository
        val profileStore = container.profileStore
        // The profile is read once, from the current value at tap time, so a later profile switch
        // does not affect this toggle.
        val selectedProfileName = profileStore.selectedProfile.value.name()
        
        // The result of the toggle is not used here; the button only changes when the flow
        // collected in observeFavoriteStatus emits.
        viewLifecycleOwner.lifecycleScope.launch {
            favoritesRepository.toggleFavoriteForProfile(
                profileName = selectedProfileName,
                contentType = "movie",
                itemId = movie.movie_id,
                itemName = movie.movie_name ?: "",
                iconUrl = movie.movie_icon
            )
            // Favorite status will be updated by the observer
        }
    }
    
    /**
     * The spinner shows at once and is hidden in the finally block, whether the load succeeds,
     * fails or is cancelled.
     */
    private fun loadMovie() {
        binding.loadingIndicator.visible()
        
        val container = (requireActivity() as MainActivity).appContainer
        val profileStore = container.profileStore
        val selectedProfileName = profileStore.selectedProfile.value.name()
        val prefs = container.activationPrefs
        
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // first() takes only the current emission, so later database changes do not redraw
                // the screen. If it is null, nothing is drawn, no favorite observer starts and the
                // buttons stay inert.
                movie = container.moviesRepository.observeMovie(args.streamId).first()
                movie?.let { 
                    displayMovie(it)
                    // Observe favorite status
                    observeFavoriteStatus(it.movie_id, selectedProfileName)

                    val info = prefs.info
                    // Details are refreshed only on an activated device with a non-blank code, and
                    // that code is sent as the mac field.
                    if (info.activated && !info.code.isNullOrBlank()) {
                        val deviceId = com.lornerel.tv.DeviceIdManager.getPreferredDeviceId(requireContext())
                        val payload = StbRequest(
                            mac = info.code!!,
                            deviceId = deviceId,
                            model = android.os.Build.MODEL
                        )
                        // The repository reports whether it refreshed anything; only then is the
                        // movie read a second time and the screen drawn again.
                        val didRefresh = container.moviesRepository.ensureMovieDetailsIfNeeded(args.streamId, payload)
                        if (didRefresh) {
                            container.moviesRepository.observeMovie(args.streamId).first()?.let { refreshed ->
                                movie = refreshed
                                displayMovie(refreshed)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Ignored; the screen keeps whatever was shown so far
            } finally {
                // Uses the nullable field so that hiding the spinner does not throw if the binding
                // is already cleared.
                _binding?.loadingIndicator?.gone()
            }
        }
    }
    
    /**
     * Starts a new collector each time it is called; collectLatest cancels handling of an older
     * value when a newer one arrives.
     */
    private fun observeFavoriteStatus(movieId: String, profileName: String) {
        val container = (requireActivity() as MainActivity).appContainer
        val favoritesRepository = container.favoritesRepository
        
        viewLifecycleOwner.lifecycleScope.launch {
            favoritesRepository.isFavoriteForProfileFlow(
                profileName = profileName,
                contentType = "movie",
                itemId = movieId
            ).collectLatest { isFav ->
                isFavorite = isFav
                updateFavoriteButton()
            }
        }
    }
    
    /**
     * Both branches set the icon and the spoken description, and the tint is reapplied after each
     * setImageResource call.
     */
    private fun updateFavoriteButton() {
        if (isFavorite) {
            // Filled heart icon
            binding.favoriteButton.setImageResource(R.drawable.ic_favorite_filled)
            binding.favoriteButton.contentDescription = getString(R.string.detail_remove_favorites)
        } else {
            // Border-only heart icon
            binding.favoriteButton.setImageResource(R.drawable.ic_favorite_border)
            binding.favoriteButton.contentDescription = getString(R.string.detail_add_favorites)
        }
        // Ensure the icon tint is applied
        binding.favoriteButton.imageTintList = androidx.core.content.ContextCompat.getColorStateList(
            requireContext(), 
            R.color.icon_tint_dark_focus_white
        )
    }
    
    /**
     * May run twice, once for the cached row and once after a refresh. Sections that set both
     * visible and gone replace their earlier state, but the genre chips are only ever made
     * visible, never hidden.
     */
    private fun displayMovie(movie: MovieEntity) {
        // Backdrop
        binding.backdropImage.loadImage(movie.movie_image ?: movie.movie_icon)
        
        // Poster
        binding.posterImage.loadPoster(movie.movie_icon)
        
        // Title
        binding.titleText.text = movie.movie_name

        // Genre tags (from comma/slash/pipe separated list)
        val genreText = movie.genre
        if (!genreText.isNullOrBlank()) {
            // For example "Action / drama|  " becomes ACTION and DRAMA; blank pieces are dropped
            // and only the first three are shown.
            val genres = genreText.split(",", "/", "|")
                .map { it.trim().uppercase() }
                .filter { it.isNotBlank() }
            if (genres.isNotEmpty()) {
                binding.genreContainer.visible()
                if (genres.isNotEmpty()) {
                    binding.genre1.text = genres[0]
                    binding.genre1.visible()
                }
                if (genres.size > 1) {
                    binding.genre2.text = genres[1]
                    binding.genre2.visible()
                }
                if (genres.size > 2) {
                    binding.genre3.text = genres[2]
                    binding.genre3.visible()
                }
            }
        }

        // Rating: prefer rating, fall back to rate
        val numericRating = (movie.rating ?: movie.rate)
        // A rating of 7.6 shows "7.6" and 3.8 stars. String.format uses the default locale, so the
        // decimal mark may be a comma. Zero or negative values hide both views.
        if (numericRating != null && numericRating > 0.0) {
            binding.ratingText.text = String.format("%.1f", numericRating)
            // The bar shows half of the numeric value
            binding.ratingBar.rating = (numericRating / 2).toFloat()
            binding.ratingBar.visible()
            binding.ratingText.visible()
        } else {
            binding.ratingBar.gone()
            binding.ratingText.gone()
        }
        
        // Duration
        if (!movie.duration.isNullOrBlank()) {
            binding.durationText.text = movie.duration
            binding.durationText.visible()
        } else {
            binding.durationText.gone()
        }
        
        // Quality/Bitrate (show if available)
        val bitrate = movie.bitrate
        if (!bitrate.isNullOrBlank()) {
            // All non-digits are stripped, so "4500 kbps" gives 4500 (HD), "1080p" gives 1080 (HD
            // through the text check) and "4K" gives 4 (4K through the text check). The 1080 and
            // 720 branches give the same label.
            val bitrateNum = bitrate.replace(Regex("[^0-9]"), "").toIntOrNull() ?: 0
            val qualityText = when {
                bitrateNum >= 10000 || bitrate.contains("4k", ignoreCase = true) -> getString(R.string.quality_4k_uhd)
                bitrateNum >= 5000 || bitrate.contains("1080", ignoreCase = true) -> getString(R.string.quality_hd)
                bitrateNum >= 2000 || bitrate.contains("720", ignoreCase = true) -> getString(R.string.quality_hd)
                else -> null
            }
            if (qualityText != null) {
                binding.qualityBadge.text = qualityText
                binding.qualityBadge.visible()
            } else {
                binding.qualityBadge.gone()
            }
        } else {
            binding.qualityBadge.gone()
        }
        
        // Plot / Description
        if (!movie.plot.isNullOrBlank()) {
            // The plot card is shown in all three branches. A blank plot shows the
            // series_no_results text, and a null plot shows empty_text. descriptionText visibility
            // is changed only in the first branch.
            binding.descriptionText.text = movie.plot
            binding.descriptionText.visible()
            // Show the plot card container
            binding.plotCard.visible()
        } else if (movie.plot != null) {
            binding.descriptionText.text = getString(R.string.series_no_results)
            binding.plotCard.visible()
        } else {
            binding.descriptionText.text = getString(R.string.empty_text)
            binding.plotCard.visible()
        }
        
        // Cast
        if (!movie.cast.isNullOrBlank()) {
            binding.castLabel.visible()
            binding.castText.visible()
            binding.castText.text = movie.cast
        } else {
            binding.castLabel.gone()
            binding.castText.gone()
        }
        
        // Continue watch / Resume
        val continueWatch = movie.continue_watch
        // continue_watch is in seconds, the same unit navigateToPlayer converts to milliseconds.
        if (continueWatch != null && continueWatch > 0) {
            binding.progressContainer.visible()
            binding.resumeButton.visible()
            
            // Calculate progress percentage if we have duration info
            val durationSeconds = parseDurationToSeconds(movie.duration)
            if (durationSeconds > 0) {
                // For example, a duration of "1:45" gives 6300 seconds; with 2100 watched the bar
                // reads 33 and the text gives 70 minutes remaining.
                val progress = ((continueWatch.toFloat() / durationSeconds.toFloat()) * 100).toInt()
                binding.watchProgress.progress = progress.coerceIn(0, 100)
                
                // Remaining time
                val remainingSeconds = durationSeconds - continueWatch
                val remainingMinutes = (remainingSeconds / 60).coerceAtLeast(0)
                binding.progressText.text = getString(R.string.remaining_time, remainingMinutes)
            } else {
                // Fallback: show elapsed time
                val elapsedMinutes = (continueWatch / 60)
                // When the duration cannot be parsed, the bar is fixed at half and the text shows
                // elapsed minutes instead.
                binding.watchProgress.progress = 50
                binding.progressText.text = getString(R.string.watched_minutes, elapsedMinutes)
            }
        } else {
            binding.progressContainer.gone()
            binding.resumeButton.gone()
        }
    }
    
    // Parses duration to minutes
    private fun parseDurationToMinutes(duration: String?): Int {
        return parseDurationToSeconds(duration) / 60
    }
    
    /**
     * Returns seconds from the first pattern that matches, tried in order. A bare number such as
     * "95" is taken as minutes, giving 5700, and anything unrecognised gives 0.
     */
    private fun parseDurationToSeconds(duration: String?): Int {
        if (duration.isNullOrBlank()) return 0
        
        // Try common duration formats
        // Format: "HH:MM:SS" or "H:MM:SS"
        val timePattern = Regex("""(\d+):(\d+):(\d+)""")
        timePattern.find(duration)?.let { match ->
            val hours = match.groupValues[1].toIntOrNull() ?: 0
            val minutes = match.groupValues[2].toIntOrNull() ?: 0
            val seconds = match.groupValues[3].toIntOrNull() ?: 0
            // "01:32:10" gives 3600 + 1920 + 10 = 5530.
            return hours * 3600 + minutes * 60 + seconds
        }
        
        // Format: "H:MM" or "HH:MM"
        val shortTimePattern = Regex("""(\d+):(\d+)""")
        shortTimePattern.find(duration)?.let { match ->
            val hours = match.groupValues[1].toIntOrNull() ?: 0
            val minutes = match.groupValues[2].toIntOrNull() ?: 0
            // If hours < 10, assume it's H:MM format
            return if (hours < 10) hours * 3600 + minutes * 60 else hours * 60 + minutes
        }
        
        // Format: "XhYm" or "X hours Y min"
        var totalSeconds = 0
        
        // "1h 30m" gives 3600 + 1800 = 5400.
        val hoursPattern = Regex("""(\d+)\s*h""")
        hoursPattern.find(duration)?.let { match ->
            totalSeconds += (match.groupValues[1].toIntOrNull() ?: 0) * 3600
        }
        
        // This also matches "min" and "minutes", so "90 min" already returns 5400 from the check
        // below.
        val minutesPattern = Regex("""(\d+)\s*m""")
        minutesPattern.find(duration)?.let { match ->
            totalSeconds += (match.groupValues[1].toIntOrNull() ?: 0) * 60
        }
        
        if (totalSeconds > 0) return totalSeconds
        
        // Format: "X min" or "X minutes"
        val minPattern = Regex("""(\d+)\s*min""")
        minPattern.find(duration)?.let { match ->
            return (match.groupValues[1].toIntOrNull() ?: 0) * 60
        }
        
        // Try plain number (assume minutes)
        duration.trim().toIntOrNull()?.let { return it * 60 }
        
        // Zero tells displayMovie the duration is unknown, which selects the elapsed-time
        // fallback.
        return 0
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here to stop holding views
        // that are no longer shown.
        _binding = null
    }
}
