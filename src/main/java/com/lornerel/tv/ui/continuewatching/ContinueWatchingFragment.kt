/*
 * Shows a grid of partly watched movies and episodes that can be filtered, and opens a chosen
 * item's detail screen. onViewCreated builds the view model from the activity's database DAOs.
 * setupViews then wires the buttons and the grid, and observeState copies each emitted state into
 * the adapter, the labels, the span count and the loading and empty views. The chosen filter is
 * held both here in currentFilter, for button styling, and in the view model, for the list.
 * setFilter updates both.
 */
package com.lornerel.tv.ui.continuewatching

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.lornerel.tv.MainActivity
import com.lornerel.tv.R
import com.lornerel.tv.databinding.FragmentContinueWatchingBinding
import com.lornerel.tv.ui.theme.GlassDialogBuilder
import com.lornerel.tv.ui.theme.ThemeColors
import com.lornerel.tv.util.gone
import com.lornerel.tv.util.visible
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class ContinueWatchingFragment : Fragment() {

    private var _binding: FragmentContinueWatchingBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws,
     * because _binding is null there.
     */
    private val binding get() = _binding!!
    private lateinit var viewModel: ContinueWatchingViewModel
    /**
     * Lives on the fragment rather than the view, so it survives a rebuilt view and setupViews
     * reapplies it. setFilter keeps it in step with the view model.
     */
    private var currentFilter = WatchingFilter.ALL
    private lateinit var continueWatchingAdapter: ContinueWatchingAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = FragmentContinueWatchingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val appContainer = (requireActivity() as MainActivity).appContainer

        // Owned by this fragment, so the same instance is returned across view rebuilds and create
        // runs only when none exists yet.
        viewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return ContinueWatchingViewModel(
                        requireContext().applicationContext,
                        appContainer.database.movieDao(),
                        appContainer.database.episodeDao(),
                        appContainer.database.seriesDao()
                    ) as T
                }
            }
        )[ContinueWatchingViewModel::class.java]

        // Must come before observeState, because the collector uses continueWatchingAdapter, a
        // lateinit that setupViews assigns.
        setupViews()
        observeState()
    }

    private fun setupViews() {
        binding.backButton.setOnClickListener { findNavController().navigateUp() }
        binding.gridColumnsButton.setOnClickListener { showGridColumnsDialog() }

        // Filter buttons
        binding.filterAll.setOnClickListener { setFilter(WatchingFilter.ALL) }
        binding.filterMovies.setOnClickListener { setFilter(WatchingFilter.MOVIES) }
        binding.filterSeries.setOnClickListener { setFilter(WatchingFilter.SERIES) }

        // Mark the selection, which outlives a rebuilt view
        updateFilterSelection(currentFilter)

        // Set up focus change listeners for all filter buttons
        setupFilterFocusListeners()

        // Set up grid
        continueWatchingAdapter = ContinueWatchingAdapter { item -> navigateToItem(item) }
        binding.continueWatchingGrid.apply {
            // Only a starting value; the first state emission replaces it with gridColumns if the
            // two differ.
            layoutManager = GridLayoutManager(context, 6) // Default to 6 columns
            adapter = continueWatchingAdapter
            setItemViewCacheSize(20)
        }
    }

    /**
     * A focused button always gets the focused background. On losing focus it picks the selected
     * or plain background from currentFilter by view id, since updateFilterSelection leaves
     * focused, unselected buttons untouched.
     */
    private fun setupFilterFocusListeners() {
        listOf(binding.filterAll, binding.filterMovies, binding.filterSeries).forEach { button ->
            button.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    v.setBackgroundResource(R.drawable.bg_category_item_focused)
                } else {
                    // Restore proper background based on selection state
                    val isSelected = when (v.id) {
                        R.id.filterAll -> currentFilter == WatchingFilter.ALL
                        R.id.filterMovies -> currentFilter == WatchingFilter.MOVIES
                        R.id.filterSeries -> currentFilter == WatchingFilter.SERIES
                        else -> false
                    }
                    if (isSelected) {
                        v.setBackgroundResource(R.drawable.bg_category_item_selected)
                    } else {
                        v.setBackgroundResource(R.drawable.bg_category_item)
                    }
                }
            }
        }
    }

    /**
     * currentFilter is set before restyling so that a later focus loss restores the right
     * background.
     */
    private fun setFilter(filter: WatchingFilter) {
        currentFilter = filter
        viewModel.setFilter(filter)
        updateFilterSelection(filter)
    }

    /**
     * The index follows the list order All, Movies, Series. The selected button gets the selected
     * background and white text even when focused, which replaces the focused background. Example:
     * clicking the focused Movies button shows it as selected, not focused.
     */
    private fun updateFilterSelection(filter: WatchingFilter) {
        // Update text colors and backgrounds based on selection
        listOf(binding.filterAll, binding.filterMovies, binding.filterSeries).forEachIndexed { index, button ->
            val isSelected = when (index) {
                0 -> filter == WatchingFilter.ALL
                1 -> filter == WatchingFilter.MOVIES
                2 -> filter == WatchingFilter.SERIES
                else -> false
            }

            if (isSelected) {
                button.setBackgroundResource(R.drawable.bg_category_item_selected)
                button.setTextColor(ThemeColors.get(requireContext(), R.color.white))
            } else  {
                // Only reset if not currently focused (let focus listener handle focused state)
                if (!button.isFocused) {
                    button.setBackgroundResource(R.drawable.bg_category_item)
                    button.setTextColor(ThemeColors.get(requireContext(), R.color.gray_400))
                }
            }
        }
    }

    private fun showGridColumnsDialog() {
        val options = arrayOf("2", "3", "4", "5", "6", "7", "8")
        // Options start at "2", so the index is columns minus 2; 6 columns gives index 4, the "6"
        // entry.
        val currentIndex = viewModel.state.value.gridColumns - 2

        GlassDialogBuilder(requireContext())
            .setTitle(R.string.grid_columns)
            .setSingleChoiceItems(options, currentIndex) { dialog, which ->
                val newColumns = which + 2
                viewModel.setGridColumns(newColumns)

                // Update the grid layout manager span count
                val layoutManager = binding.continueWatchingGrid.layoutManager as GridLayoutManager
                // Applied at once instead of waiting for the state; when that state arrives,
                // observeState finds the counts equal and leaves the span alone.
                layoutManager.spanCount = newColumns

                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel)
            .show()
    }

    /**
     * Movies open by streamId. Episodes open their series' detail by seriesId, not the episode
     * itself.
     */
    private fun navigateToItem(item: ContinueWatchingItem) {
        when (item) {
            is ContinueWatchingItem.Movie -> {
                findNavController().navigate(
                    ContinueWatchingFragmentDirections.actionContinueWatchingToMovieDetail(item.streamId)
                )
            }
            is ContinueWatchingItem.Episode -> {
                findNavController().navigate(
                    ContinueWatchingFragmentDirections.actionContinueWatchingToSeriesDetail(item.seriesId)
                )
            }
        }
    }

    private fun observeState() {
        // Bound to the view lifecycle, so collection stops at onDestroyView before binding turns
        // null.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collectLatest { state ->
                continueWatchingAdapter.submitList(state.items)

                // Shows the size of the filtered list, while the filter labels show totals. With 3
                // movies and 5 series, the All label reads 8.
                binding.itemCount.text = getString(R.string.parenthesized_count, state.items.size)

                // Update filter button labels
                binding.filterAll.text =
                    getString(
                        R.string.filter_label_with_count,
                        getString(R.string.all_favorites),
                        state.moviesCount + state.seriesCount
                    )
                binding.filterMovies.text =
                    getString(
                        R.string.filter_label_with_count,
                        getString(R.string.nav_movies),
                        state.moviesCount
                    )
                binding.filterSeries.text =
                    getString(
                        R.string.filter_label_with_count,
                        getString(R.string.nav_series),
                        state.seriesCount
                    )

                // Update grid layout if column count changed
                val layoutManager = binding.continueWatchingGrid.layoutManager as? GridLayoutManager
                // The safe cast and the comparison mean a missing or already matching layout
                // manager is left as it is.
                if (layoutManager != null && layoutManager.spanCount != state.gridColumns) {
                    layoutManager.spanCount = state.gridColumns
                }

                if (state.isLoading) {
                    binding.loadingProgress.visible()
                } else {
                    binding.loadingProgress.gone()
                }

                // The empty view shows only after loading ends, so an empty list while loading
                // shows just the spinner.
                if (!state.isLoading && state.items.isEmpty()) {
                    binding.emptyState.visible()
                    binding.emptyText.text = getString(R.string.no_continue_watching)
                } else {
                    binding.emptyState.gone()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment outlives its view, so the binding is dropped here to release the view
        // hierarchy.
        _binding = null
    }
}
