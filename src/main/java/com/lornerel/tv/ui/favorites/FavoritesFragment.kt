/*
 * Shows a profile's favorites in a grid, filtered by kind (all, live TV, movies or series), with a
 * dialog for choosing the number of columns. onViewCreated builds a FavoritesViewModel from the
 * activity's app container and the selected profile's name. It then wires the views before
 * collecting the view model's state. Filter taps go through setFilter, which keeps a local copy of
 * the filter for the focus listeners and forwards it to the view model. Each emitted state refills
 * the adapter, labels, span count, loading indicator and empty view.
 */
package com.lornerel.tv.ui.favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.lornerel.tv.MainActivity
import com.lornerel.tv.R
import com.lornerel.tv.databinding.FragmentFavoritesBinding
import com.lornerel.tv.ui.theme.GlassDialogBuilder
import com.lornerel.tv.ui.theme.ThemeColors
import com.lornerel.tv.util.gone
import com.lornerel.tv.util.visible
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class FavoritesFragment : Fragment() {
    private var _binding: FragmentFavoritesBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so only use it while the view
     * exists.
     */
    private val binding get() = _binding!!

    private lateinit var viewModel: FavoritesViewModel
    private lateinit var favoritesAdapter: FavoritesAdapter
    /**
     * Mirrors the filter sent to the view model so focus-loss handling can choose the selected or
     * plain background without reading state.
     */
    private var currentFilter = FavoriteFilter.ALL

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentFavoritesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val container = (requireActivity() as MainActivity).appContainer
        // Falls back to "Me" when there is no selected profile value or its name is null.
        val profileName = container.profileStore.getSelectedProfile().value?.name() ?: "Me"

        val factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return FavoritesViewModel(container.favoritesRepository, profileName) as T
            }
        }

        // Scoped to this fragment, so an existing view model is reused when the view is recreated
        // and the factory is not called again.
        viewModel = ViewModelProvider(this, factory)[FavoritesViewModel::class.java]

        // Must run before observeState, because the collector uses the lateinit favoritesAdapter
        // and the grid's GridLayoutManager.
        setupViews()
        observeState()
    }

    private fun setupViews() {
        binding.backButton.setOnClickListener {
            findNavController().navigateUp()
        }

        binding.gridColumnsButton.setOnClickListener {
            showGridColumnsDialog()
        }

        // Setup filter buttons with click listeners
        binding.filterAll.setOnClickListener { setFilter(FavoriteFilter.ALL) }
        binding.filterLiveTv.setOnClickListener { setFilter(FavoriteFilter.LIVE_TV) }
        binding.filterMovies.setOnClickListener { setFilter(FavoriteFilter.MOVIES) }
        binding.filterSeries.setOnClickListener { setFilter(FavoriteFilter.SERIES) }

        // Highlights All to match currentFilter's initial value.
        updateFilterSelection(FavoriteFilter.ALL)

        // Setup focus listeners for filter buttons
        setupFilterFocusListeners()

        // Setup grid
        favoritesAdapter = FavoritesAdapter { item -> navigateToItem(item) }
        binding.favoritesGrid.apply {
            // Starts at 6 columns; the state collector then switches the span count to
            // state.gridColumns.
            layoutManager = GridLayoutManager(context, 6)
            adapter = favoritesAdapter
            setItemViewCacheSize(20)
        }
    }

    private fun setupFilterFocusListeners() {
        listOf(
            binding.filterAll,
            binding.filterLiveTv,
            binding.filterMovies,
            binding.filterSeries
        ).forEach { button ->
            button.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    // Focus overrides the selected look; the else branch restores the right
                    // background when focus leaves.
                    view.setBackgroundResource(R.drawable.bg_category_item_focused)
                } else {
                    // Map the button back to its filter by view id
                    val filter = when (view.id) {
                        R.id.filterAll -> FavoriteFilter.ALL
                        R.id.filterLiveTv -> FavoriteFilter.LIVE_TV
                        R.id.filterMovies -> FavoriteFilter.MOVIES
                        R.id.filterSeries -> FavoriteFilter.SERIES
                        else -> null
                    }

                    // An unknown id maps to null, which never equals currentFilter, so such a view
                    // gets the plain background.
                    if (filter == currentFilter) {
                        view.setBackgroundResource(R.drawable.bg_category_item_selected)
                    } else {
                        view.setBackgroundResource(R.drawable.bg_category_item)
                    }
                }
            }
        }
    }

    /**
     * Sets the local copy first so later focus changes compare against the new filter.
     */
    private fun setFilter(filter: FavoriteFilter) {
        currentFilter = filter
        viewModel.setFilter(filter)
        updateFilterSelection(filter)
    }

    private fun updateFilterSelection(selected: FavoriteFilter) {
        listOf(
            binding.filterAll to FavoriteFilter.ALL,
            binding.filterLiveTv to FavoriteFilter.LIVE_TV,
            binding.filterMovies to FavoriteFilter.MOVIES,
            binding.filterSeries to FavoriteFilter.SERIES
        ).forEach { (view, filter) ->
            if (filter == selected) {
                view.setBackgroundResource(R.drawable.bg_category_item_selected)
                // Use theme-aware white for the selected state
                view.setTextColor(ThemeColors.get(requireContext(), R.color.white))
            } else {
                // A focused, unselected button keeps its focused background and its current text
                // colour until focus leaves.
                if (!view.isFocused) {
                    view.setBackgroundResource(R.drawable.bg_category_item)
                    // Use theme-aware gray for unselected state
                    view.setTextColor(ThemeColors.get(requireContext(), R.color.gray_400))
                }
            }
        }
    }

    private fun showGridColumnsDialog() {
        val options = arrayOf("2", "3", "4", "5", "6", "7", "8")
        // Maps the column count to an option index, e.g. 2 columns gives index 0 and 6 gives index
        // 4; this assumes gridColumns lies in 2..8.
        val currentIndex = viewModel.state.value.gridColumns - 2

        GlassDialogBuilder(requireContext())
            .setTitle(R.string.grid_columns)
            .setSingleChoiceItems(options, currentIndex) { dialog, which ->
                val newColumns = which + 2
                // which + 2 turns the chosen index back into a count, e.g. index 3 ("5") gives 5
                // columns.
                viewModel.setGridColumns(newColumns)
                // Update grid layout
                val layoutManager = binding.favoritesGrid.layoutManager as GridLayoutManager
                // Applied at once rather than waiting for the next state; the collector then finds
                // the span already equal and leaves it.
                layoutManager.spanCount = newColumns
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel)
            .show()
    }

    private fun navigateToItem(item: FavoriteItem) {
        when (item) {
            is FavoriteItem.Channel -> {
                // Live TV receives the channel as a raw "channelId" bundle argument, while movies
                // and series use the generated typed directions.
                val args = bundleOf("channelId" to item.channelId)
                findNavController().navigate(R.id.action_favorites_to_livetv, args)
            }
            is FavoriteItem.Movie -> {
                val direction = FavoritesFragmentDirections.actionFavoritesToMovieDetail(item.streamId)
                findNavController().navigate(direction)
            }
            is FavoriteItem.Series -> {
                val direction = FavoritesFragmentDirections.actionFavoritesToSeriesDetail(item.seriesId)
                findNavController().navigate(direction)
            }
        }
    }

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs in the view lifecycle's scope, so collection is cancelled when the view is
            // destroyed and never touches a nulled binding; collectLatest drops an update still
            // being applied when a newer state arrives.
            viewModel.state.collectLatest { state ->
                // Update adapter
                favoritesAdapter.submitList(state.items)

                // Update count
                binding.favoritesCount.text = getString(R.string.parenthesized_count, state.items.size)

                // Update filter counts
                binding.filterAll.text = getString(R.string.filter_label_with_count, getString(R.string.all_favorites), state.liveCount + state.moviesCount + state.seriesCount)
                // The All label above uses the sum of the three per-kind counts, not items.size,
                // which is the count of the filtered list.
                binding.filterLiveTv.text = getString(R.string.filter_label_with_count, getString(R.string.nav_live_tv), state.liveCount)
                binding.filterMovies.text = getString(R.string.filter_label_with_count, getString(R.string.nav_movies), state.moviesCount)
                binding.filterSeries.text = getString(R.string.filter_label_with_count, getString(R.string.nav_series), state.seriesCount)

                // Update grid columns
                val layoutManager = binding.favoritesGrid.layoutManager as? GridLayoutManager
                // Keeps the grid in step with the stored column choice, e.g. after the view is
                // recreated with the default of 6.
                if (layoutManager != null && layoutManager.spanCount != state.gridColumns) {
                    layoutManager.spanCount = state.gridColumns
                }

                // Loading state
                if (state.isLoading) {
                    // The progress indicator follows isLoading alone, independent of whether items
                    // are empty.
                    binding.loadingProgress.visible()
                } else {
                    binding.loadingProgress.gone()
                }

                // Empty state
                if (!state.isLoading && state.items.isEmpty()) {
                    binding.emptyState.visible()
                    // The message follows state.filter, not currentFilter, so it matches the list
                    // that was actually produced.
                    binding.emptyText.text = when (state.filter) {
                        FavoriteFilter.ALL -> getString(R.string.no_favorites)
                        FavoriteFilter.LIVE_TV -> getString(R.string.no_favorite_channels)
                        FavoriteFilter.MOVIES -> getString(R.string.no_favorite_movies)
                        FavoriteFilter.SERIES -> getString(R.string.no_favorite_series)
                    }
                } else {
                    binding.emptyState.gone()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment holds no views once they are destroyed; binding access
        // after this throws.
        _binding = null
    }
}
