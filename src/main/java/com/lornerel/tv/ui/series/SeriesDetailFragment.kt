/*
 * Shows one series' details and lets the user open an episode picker, toggle a favorite, or start
 * playback. onViewCreated builds SeriesDetailsViewModel from the activity's appContainer, wires
 * the buttons and starts collecting state, then asks the view model to load the series named by
 * the navigation argument. Each state emission that carries a series fills the views, may start a
 * one-time episode fetch, and restarts the favorite-status collector. The episodes dialog takes
 * its seasons from the current state, and a second collector keeps its list and chip checks in
 * step until it is dismissed. Picking an episode navigates to the player.
 */
package com.lornerel.tv.ui.series

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.lornerel.data.model.EpisodeEntity
import com.lornerel.data.model.SeriesEntity
import com.lornerel.tv.DeviceIdManager
import com.lornerel.tv.MainActivity
import com.lornerel.tv.R
import com.lornerel.tv.databinding.FragmentSeriesDetailBinding
import com.lornerel.tv.databinding.ItemEpisodeDialogBinding
import com.lornerel.tv.util.gone
import com.lornerel.tv.util.loadImage
import com.lornerel.tv.util.loadPoster
import com.lornerel.tv.util.visible
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class SeriesDetailFragment : Fragment() {
    
    /**
     * Non-null only between onCreateView and onDestroyView. The binding getter throws a
     * NullPointerException outside that window.
     */
    private var _binding: FragmentSeriesDetailBinding? = null
    private val binding get() = _binding!!
    
    private val args: SeriesDetailFragmentArgs by navArgs()
    private lateinit var viewModel: SeriesDetailsViewModel
    
    /**
     * Last series seen in state. The favorite button does nothing until this is set.
     */
    private var currentSeries: SeriesEntity? = null
    /**
     * Kept so that playEpisode and onDestroyView can dismiss the open dialog.
     */
    private var episodesDialog: Dialog? = null
    /**
     * Stops later state emissions, including the reload that the fetch itself triggers, from
     * starting a second fetch. Once set, it stays true even if the fetch fails.
     */
    private var episodesFetched = false
    /**
     * True when the favorites flow last emitted a non-null record.
     */
    private var isFavorite = false
    /**
     * The running favorite-status collector. It is cancelled before a replacement starts.
     */
    private var favoriteJob: Job? = null
    
    // Episode adapter for the dialog
    inner class EpisodeDialogAdapter(
        private val onPlayClick: (EpisodeEntity) -> Unit
    ) : RecyclerView.Adapter<EpisodeDialogAdapter.ViewHolder>() {
        
        /**
         * Replaced whole by submitList. notifyDataSetChanged then rebinds every row, because no
         * diffing is done.
         */
        private var episodes = listOf<EpisodeEntity>()
        
        fun submitList(newList: List<EpisodeEntity>) {
            episodes = newList
            notifyDataSetChanged()
        }
        
        inner class ViewHolder(private val binding: ItemEpisodeDialogBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(episode: EpisodeEntity) {
                // Uses episode_number when it parses as an Int, else the 1-based row position. For
                // example, "05" gives 5, and "E5" in row index 2 gives 3.
                binding.episodeNumber.text = getString(R.string.series_episode_format, episode.episode_number.toIntOrNull() ?: (bindingAdapterPosition + 1))
                // A blank name falls back to the same formatted number shown in the header.
                binding.episodeTitle.text = episode.episode_name.takeIf { it.isNotBlank() } 
                    ?: getString(R.string.series_episode_format, episode.episode_number.toIntOrNull() ?: (bindingAdapterPosition + 1))
                
                // Load episode thumbnail
                binding.thumbnailImage.loadImage(episode.episode_icon)
                
                // Both the row and its play button start playback, so either focused view works.
                binding.root.setOnClickListener { onPlayClick(episode) }
                binding.playButton.setOnClickListener { onPlayClick(episode) }
            }
        }
        
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = ItemEpisodeDialogBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ViewHolder(binding)
        }
        
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(episodes[position])
        }
        
        override fun getItemCount() = episodes.size
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment returns the root and the framework attaches
        // it.
        _binding = FragmentSeriesDetailBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // The cast means this fragment only works when hosted by MainActivity; any other host
        // throws ClassCastException.
        val graph = (requireActivity() as MainActivity).appContainer
        // A custom factory is needed because the view model takes a repository argument.
        // ViewModelProvider calls create only when no instance exists yet for this fragment, so
        // the view model survives configuration changes.
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                SeriesDetailsViewModel(graph.seriesRepository) as T
        }
        viewModel = ViewModelProvider(this, factory)[SeriesDetailsViewModel::class.java]
        
        setupViews()
        observeState()
        // Called last so the state collector is already running when loading begins.
        viewModel.loadSeries(args.seriesId)
    }
    
    private fun setupViews() {
        // Back button
        binding.backButton.setOnClickListener {
            findNavController().navigateUp()
        }
        
        // Episodes button
        binding.episodesButton.setOnClickListener {
            showEpisodesDialog()
        }
        
        // Favorite button
        binding.favoriteButton.setOnClickListener {
            // Clicks that arrive before the first series emission are ignored.
            currentSeries?.let { series ->
                toggleFavorite(series)
            }
        }
        
        // Request focus
        binding.episodesButton.requestFocus()
    }
    private fun toggleFavorite(series: SeriesEntity) {
        val graph = (requireActivity() as MainActivity).appContainer
        val repo = graph.favoritesRepository
        // The profile is read at click time, so the toggle applies to whichever profile is
        // selected then.
        val profileName = graph.profileStore.selectedProfile.value.name()
        // Runs in the view's lifecycle scope, so a toggle still in flight is cancelled if the view
        // is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            repo.toggleSeriesFavorite(series, profileName)
        }
    }

    private fun observeFavoriteStatus(seriesId: String) {
        val graph = (requireActivity() as MainActivity).appContainer
        val repo = graph.favoritesRepository
        val profileName = graph.profileStore.selectedProfile.value.name()
        // One collector at a time: each state emission with a series calls this again.
        favoriteJob?.cancel()
        favoriteJob = viewLifecycleOwner.lifecycleScope.launch {
            repo.observeSeriesFavorite(seriesId, profileName).collect { fav ->
                isFavorite = fav != null
                // Any non-null record counts as a favorite; null means not a favorite.
                updateFavoriteButton()
            }
        }
    }
    
    private fun updateFavoriteButton() {
        if (isFavorite) {
            binding.favoriteButton.setImageResource(R.drawable.ic_favorite_filled)
            binding.favoriteButton.contentDescription = getString(R.string.detail_remove_favorites)
        } else {
            binding.favoriteButton.setImageResource(R.drawable.ic_favorite_border)
            binding.favoriteButton.contentDescription = getString(R.string.detail_add_favorites)
        }
        // The tint is reapplied on every update, after the image resource changes.
        binding.favoriteButton.imageTintList = androidx.core.content.ContextCompat.getColorStateList(
            requireContext(), R.color.icon_tint_dark_focus_white
        )
    }
    
    private fun playEpisode(episode: EpisodeEntity, startFromBeginning: Boolean = false) {
        // Dismissing also fires the dismiss listener, which cancels the dialog's state collector
        // before navigation.
        episodesDialog?.dismiss()
        // continue_watch is treated as seconds. For example, 90 becomes 90000 ms, while null or
        // startFromBeginning gives 0.
        val startPositionMs = if (startFromBeginning) 0L else (episode.continue_watch ?: 0) * 1000L
        val url = episode.episode_url
        // Unlike the adapter, a non-numeric episode_number falls back to 0, not to a row position.
        val title = episode.episode_name.ifBlank { 
            getString(R.string.series_episode_format, episode.episode_number.toIntOrNull() ?: 0)
        }
        // Every episode opens as non-live with mediaType "episode"; the player receives the URL
        // directly.
        val action = SeriesDetailFragmentDirections.actionSeriesDetailToPlayer(
            episodeId = episode.id,
            streamUrl = url,
            title = title,
            isLive = false,
            startPositionMs = startPositionMs,
            mediaType = "episode"
        )
        findNavController().navigate(action)
    }
    
    private fun showEpisodesDialog() {
        val state = viewModel.state.value
        // With no seasons loaded yet, the button does nothing and no dialog is created.
        if (state.seasons.isEmpty()) return
        
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_episodes)
        dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
        
        val displayMetrics = resources.displayMetrics
        // For example, a 1920x1080 display gives a 1536x918 dialog.
        val width = (displayMetrics.widthPixels * 0.8).toInt()
        val height = (displayMetrics.heightPixels * 0.85).toInt()
        dialog.window?.setLayout(width, height)
        
        // Setup close button
        dialog.findViewById<View>(R.id.closeButton)?.setOnClickListener {
            dialog.dismiss()
        }
        
        // Setup seasons chips
        val seasonsChipGroup = dialog.findViewById<ChipGroup>(R.id.seasonsChipGroup)
        
        // Setup RecyclerView
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.episodesRecyclerView)
        // A new adapter is created for each dialog; choosing an episode plays it from its saved
        // position.
        val adapter = EpisodeDialogAdapter { episode -> playEpisode(episode) }
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        
        // Create season chips
        state.seasons.forEachIndexed { index, season ->
            val chip = Chip(requireContext())
            // A numeric season label is shown as its number, otherwise the 1-based index. For
            // example, "Specials" at index 3 shows as 4.
            chip.text = getString(R.string.series_season_format, season.toIntOrNull() ?: (index + 1))
            chip.isCheckable = true
            // Only the initial check state. The collector below resets the checks on every
            // emission.
            chip.isChecked = season == state.selectedSeason
            chip.setChipBackgroundColor(
            androidx.core.content.ContextCompat.getColorStateList(chip.context, R.color.chip_background_selector))
            chip.setTextColor(
                androidx.core.content.ContextCompat.getColorStateList(chip.context, R.color.chip_text_selector)
            )
            chip.setOnClickListener {
                // Only tells the view model. The chips and list change when the resulting state
                // reaches the collector below.
                viewModel.selectSeason(season)
            }
            seasonsChipGroup?.addView(chip)
        }
        
        // Observe episodes and update list
        val episodesJob = viewLifecycleOwner.lifecycleScope.launch {
            // Runs until the dialog is dismissed. It keeps the list and the chip checks in step
            // with selectSeason.
            viewModel.state.collectLatest { currentState ->
                val episodes = currentState.episodesBySeason[currentState.selectedSeason] ?: emptyList()
                // A selected season with no entry in the map shows an empty list.
                adapter.submitList(episodes)
                
                // Update selected season chip
                for (i in 0 until (seasonsChipGroup?.childCount ?: 0)) {
                    val chip = seasonsChipGroup?.getChildAt(i) as? Chip
                    // Chips are matched to seasons by index. Any chip beyond the current season
                    // count is unchecked.
                    chip?.isChecked = i < currentState.seasons.size && 
                        currentState.seasons[i] == currentState.selectedSeason
                }
            }
        }
        
        episodesDialog = dialog
        // Whether the dialog closes through the close button, back, playEpisode or onDestroyView,
        // the dismiss cancels this collector.
        dialog.setOnDismissListener { episodesJob.cancel() }
        dialog.show()
    }
    
    private fun observeState() {

        viewLifecycleOwner.lifecycleScope.launch {
            // collectLatest drops an unfinished handler when a newer state arrives.
            viewModel.state.collectLatest { state ->
                state.series?.let { 
                    currentSeries = it
                    displaySeries(it, state.seasons.size)
                    if (!episodesFetched) {
                        fetchEpisodesIfNeeded(it)
                    }
                    // Restarted on every emission. series_id is used when present, else the
                    // numeric id as text.
                    observeFavoriteStatus(it.series_id ?: it.id.toString())
                }
            }
        }
    }
    
    /** 활성화된 경우 API에서 에피소드를 가져온 뒤 시리즈를 다시 로드. */
    private fun fetchEpisodesIfNeeded(series: SeriesEntity) {
        val graph = (requireActivity() as MainActivity).appContainer
        val prefs = graph.activationPrefs.info
        // Skips when the device is not activated or has no code. episodesFetched stays false here,
        // so later emissions repeat this check.
        if (!prefs.activated || prefs.code.isNullOrBlank()) return

        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Set before the suspending call, so the reload emission cannot start another
                // fetch while this one runs.
                episodesFetched = true
                graph.seriesRepository.ensureEpisodesForSeries(
                    preferredCode = prefs.code!!,
                    deviceUniqueId = DeviceIdManager.getPreferredDeviceId(requireContext()),
                    deviceModel = android.os.Build.MODEL,
                    seriesNumber = series.id,
                    seriesId = series.series_id ?: series.id.toString()
                )
                // API 호출 완료 후 ViewModel 다시 로드하여 에피소드 정보가 포함된 시리즈 정보 표시
                try {
                    // The reload emits a new state, which redraws the series. The flag set above
                    // prevents another fetch.
                    viewModel.loadSeries(args.seriesId)
                } catch (e: Exception) {
                    // ViewModel reload failed, but continue with current state
                }
            } catch (e: Exception) {
                // API call failed, but dialog will show existing data or empty state
            }
        }
    }
    
    private fun displaySeries(series: SeriesEntity, seasonsCount: Int) {
        // Load backdrop image
        val backdropUrl = series.series_image ?: series.series_icon
        binding.backdropImage.loadImage(backdropUrl)
        
        // Load poster image
        binding.posterImage.loadPoster(series.series_icon)
        
        // Title
        binding.titleText.text = series.series_name
        
        // Genre
        series.genre?.let { genreString ->
            if (genreString.isNotBlank()) {
                // For example, "Drama, Crime/Thriller|x" becomes DRAMA, CRIME, THRILLER, X. Only
                // the first three are shown.
                val categories = genreString.split(",", "/", "|").mapNotNull { g ->
                    g.trim().uppercase().takeIf { it.isNotBlank() }
                }
                if (categories.isNotEmpty()) {
                    binding.genreContainer.visible()
                    if (categories.isNotEmpty()) {
                        binding.genre1.text = categories[0]
                        binding.genre1.visible()
                    }
                    if (categories.size > 1) {
                        binding.genre2.text = categories[1]
                        binding.genre2.visible()
                    }
                    if (categories.size > 2) {
                        binding.genre3.text = categories[2]
                        binding.genre3.visible()
                    }
                }
            }
        }
        
        // Rating
        series.rating?.takeIf { it.isNotBlank() }?.let { raw ->
            val value = raw.toDoubleOrNull()
            // Zero, negative or unparseable ratings hide the whole rating row. For example, "7.4"
            // fills 3.7 stars and shows "7.4".
            if (value != null && value > 0) {
                binding.ratingBar.visible()
                binding.ratingBar.rating = (value / 2).toFloat()
                // The format uses the default locale, so the decimal separator can differ, such as
                // "7,4".
                binding.ratingText.text = String.format("%.1f", value)
                binding.ratingText.visible()
                binding.ratingOutOf.visible()
                binding.divider1.visible()
            }
        }
        
        // Seasons count
        if (seasonsCount > 0) {
            binding.seasonsText.text = resources.getQuantityString(
                R.plurals.seasons_count, 
                seasonsCount, 
                seasonsCount
            )
            binding.seasonsText.visible()
            // divider1 sits between rating and seasons, so it only shows when the rating is
            // visible.
            if (binding.ratingBar.visibility == android.view.View.VISIBLE) {
                binding.divider1.visible()
            }
        }
        
        // Duration
        series.duration?.takeIf { it.isNotBlank() }?.let { durationStr ->
            binding.timerIcon.visible()
            binding.durationText.text = durationStr
            binding.durationText.visible()
            // 구분자 표시: seasonsText가 보이면 divider2 표시
            if (binding.seasonsText.visibility == android.view.View.VISIBLE) {
                binding.divider2.visible()
            }
        }
        
        // Plot/Description
        series.plot?.let { plot ->
            if (plot.isNotBlank()) {
                binding.descriptionText.text = plot
                binding.descriptionText.visible()
                binding.plotCard.visible()
            } else {
                binding.descriptionText.text = getString(R.string.series_no_results)
                binding.plotCard.visible()
            }
        } ?: run {
            binding.descriptionText.text = getString(R.string.empty_text)
            binding.plotCard.visible()
        }
        
        // Cast
        series.cast?.let { cast ->
            if (cast.isNotBlank()) {
                binding.castLabel.visible()
                binding.castText.visible()
                binding.castText.text = cast
            } else {
                binding.castLabel.gone()
                binding.castText.gone()
            }
        } ?: run {
            binding.castLabel.gone()
            binding.castText.gone()
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // The dialog would otherwise outlive the view. Dismissing also cancels its collector
        // through the dismiss listener.
        episodesDialog?.dismiss()
        episodesDialog = null
        // Cleared last, after the dialog is dismissed, so nothing touches the binding after the
        // view is gone.
        _binding = null
    }
}
