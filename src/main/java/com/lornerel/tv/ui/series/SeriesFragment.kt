/*
 * Runs the series browsing screen, with a category list, a grid of series, and toolbar buttons for
 * grid columns, search, sort, a favorites filter, hiding categories and reordering them.
 * onViewCreated builds the view model from the repositories held by the host activity's
 * appContainer. After that, the fragment forwards each user action to the view model and redraws
 * everything from one collection of its state in observeState. pendingFocusToGrid links a category
 * click to the next non-empty grid commit. The view model must exist before setupViews runs,
 * because the initial span count is read from its state.
 */
package com.lornerel.tv.ui.series

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.lornerel.tv.MainActivity
import com.lornerel.tv.R
import com.lornerel.tv.databinding.FragmentSeriesBinding
import com.lornerel.tv.profile.ViewerProfile
import com.lornerel.tv.ui.adapters.CategoryAdapter
import com.lornerel.tv.ui.adapters.SeriesAdapter
import com.lornerel.tv.ui.livetv.ReorderCategoriesDialog
import com.lornerel.tv.ui.theme.GlassDialogBuilder
import com.lornerel.tv.util.gone
import com.lornerel.tv.util.visible
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class SeriesFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window, so code that can run after the view is gone must read _binding instead.
     */
    private var _binding: FragmentSeriesBinding? = null
    private val binding get() = _binding!!

    private lateinit var viewModel: SeriesViewModel
    /**
     * Both adapters are assigned in setupViews and must not be touched before it runs.
     */
    lateinit var categoryAdapter: CategoryAdapter
    lateinit var seriesAdapter: SeriesAdapter
    /**
     * Set by a category click and cleared only when a non-empty series list commits, so an empty
     * result keeps the request pending for the next non-empty commit.
     */
    var pendingFocusToGrid = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSeriesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast means this fragment only works when hosted by MainActivity.
        val appContainer = (requireActivity() as MainActivity).appContainer

        // For Kids profile, load the set of allowed categories (null means no filtering)
        val isKidsProfile = appContainer.profileStore.selectedProfile.value == ViewerProfile.Kids
        // This blocks the main thread until the kids preferences are read once; null disables
        // filtering. The factory below is only consulted when no view model exists yet, so a
        // recreated view reuses the set read the first time.
        val allowedCategoryIds: Set<String>? = if (isKidsProfile) {
            kotlinx.coroutines.runBlocking { appContainer.kidsPrefs.getAllowedSeriesCategoriesOnce() }
        } else null

        viewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                // The cast is unchecked because the factory builds a SeriesViewModel whatever
                // modelClass is requested.
                @Suppress("UNCHECKED_CAST")
                override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T {
                    return SeriesViewModel(
                        appContainer.seriesRepository,
                        appContainer.favoritesRepository,
                        appContainer.hiddenCategoriesRepository,
                        appContainer.categoryOrderRepository,
                        profileType = appContainer.profileStore.selectedProfile.value.name,
                        allowedSeriesCategoryIds = allowedCategoryIds
                    ) as T
                }
            }
        )[SeriesViewModel::class.java]

        // setupViews reads view model state for the span count, and observeState calls both
        // adapters, so this order is required.
        setupViews()
        observeState()
    }

    private fun setupViews() {
        categoryAdapter = CategoryAdapter(
            onCategoryClick = { category ->
                viewModel.selectCategory(category)
                // Focus first item in grid after category selection
                pendingFocusToGrid = true
            },
            showAdd = true
        )
        binding.categoryList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = categoryAdapter
        }

        seriesAdapter = SeriesAdapter(
            onSeriesClick = { series ->
                val action = SeriesFragmentDirections.actionSeriesToSeriesDetail(series.id)
                findNavController().navigate(action)
            },
            onSeriesFocus = { }
        )
        binding.seriesGrid.apply {
            // Sets the starting column count from the current state; later changes arrive through
            // the grid columns dialog and the state collector.
            layoutManager = GridLayoutManager(context, getSpanCount())
            adapter = seriesAdapter
            // Keeps up to 20 off-screen item views ready to reuse without rebinding.
            setItemViewCacheSize(20)
        }

        // Grid columns button
        binding.gridColumnsButton.setOnClickListener {
            showGridColumnsDialog()
        }

        // Search button
        binding.searchButton.setOnClickListener {
            showSearchDialog()
        }

        // Sort button
        binding.sortButton.setOnClickListener {
            showSortMenu(it)
        }

        // Favorites filter button
        binding.favoritesButton.setOnClickListener {
            viewModel.toggleFavoritesMode()
        }

        // Hide categories button
        binding.hideCategoriesButton.setOnClickListener {
            showHideCategoriesDialog()
        }

        // Reorder categories button
        binding.reorderCategoriesButton.setOnClickListener {
            showReorderCategoriesDialog()
        }
    }

    /**
     * This throws if the state value is not a SeriesState.
     */
    private fun getSpanCount(): Int {
        return (viewModel.state.value as SeriesState).gridColumns
    }

    private fun showGridColumnsDialog() {
        // Grid column options: 2, 3, 4, 5, 6, 7, 8
        val options = (2..8).map { it.toString() }.toTypedArray()
        val currentValue = (viewModel.state.value as SeriesState).gridColumns
        // For example, a current value of 4 gives index 2, which pre-selects the third option,
        // "4".
        val currentIndex = currentValue - 2 // 2 is the minimum, so index 0 = 2 columns

        GlassDialogBuilder(requireContext())
            .setTitle(R.string.grid_columns)
            .setSingleChoiceItems(options, currentIndex) { dialog, which ->
                val newColumns = 2 + which // index 0 = 2 columns, index 6 = 8 columns
                viewModel.setGridColumns(newColumns)

                // Update RecyclerView span count
                val layoutManager = binding.seriesGrid.layoutManager as GridLayoutManager
                // Applies the new span at once; when the state later reports the same value, the
                // collector's comparison skips reassigning it.
                layoutManager.spanCount = newColumns

                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel) { dialog ->
                dialog.dismiss()
            }
            .show()
    }

    private fun showSearchDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_search_channels, null)
        val searchInput = dialogView.findViewById<TextInputEditText>(R.id.searchInput)
        val resultsRecycler = dialogView.findViewById<RecyclerView>(R.id.searchResultsList)
        val emptyText = dialogView.findViewById<TextView>(R.id.emptyResultsText)

        // Create adapter for search results
        var dialogRef: Dialog? = null
        // Each submitList replaces the whole list, and notifyDataSetChanged rebinds every row.
        val searchResultsAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            private var results: List<com.lornerel.data.model.SeriesEntity> = emptyList()

            fun submitList(newResults: List<com.lornerel.data.model.SeriesEntity>) {
                results = newResults
                notifyDataSetChanged()
            }

            override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val view = android.view.LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_dialog_choice, parent, false)
                // The choice indicator is hidden because these rows are plain results, not
                // selectable options.
                view.findViewById<android.widget.ImageView>(R.id.choiceIndicator).visibility = android.view.View.GONE
                return object : RecyclerView.ViewHolder(view) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val series = results[position]
                holder.itemView.findViewById<TextView>(R.id.choiceText).text = series.series_name
                holder.itemView.setOnClickListener {
                    // Dismissing first fires the dismiss listener, which stops the results
                    // collector and clears the search before navigation.
                    dialogRef?.dismiss()
                    // Navigate to series detail
                    val currentDest = findNavController().currentDestination
                    // The destination check stops a second tap, or a tap after leaving this
                    // screen, from navigating from the wrong destination.
                    if (currentDest?.id == R.id.seriesFragment) {
                        val action = SeriesFragmentDirections.actionSeriesToSeriesDetail(series.id)
                        findNavController().navigate(action)
                    }
                }
            }

            override fun getItemCount(): Int = results.size
        }

        resultsRecycler.layoutManager = LinearLayoutManager(resultsRecycler.context)
        resultsRecycler.adapter = searchResultsAdapter

        // Wire search input
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every edit sends the full current text, and a null Editable becomes an empty
                // query.
                val query = s?.toString() ?: ""
                viewModel.searchSeries(query)
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        searchInput.addTextChangedListener(watcher)

        // Observe search results for the dialog
        val searchJob = viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collectLatest { state ->
                if (!state.searchQuery.isBlank()) {
                    searchResultsAdapter.submitList(state.searchResults)
                    if (state.searchResults.isEmpty()) {
                        emptyText.visible()
                        resultsRecycler.gone()
                    } else {
                        emptyText.gone()
                        resultsRecycler.visible()
                    }
                } else {
                    searchResultsAdapter.submitList(emptyList())
                    emptyText.gone()
                    resultsRecycler.visible()
                }
            }
        }

        val dialog = GlassDialogBuilder(requireContext())
            .setTitle(R.string.search_series)
            .setView(dialogView)
            .setNegativeButton(R.string.cancel)
            .setOnDismissListener {
                searchJob.cancel()
                viewModel.clearSearch()
            }
            .show()

        dialogRef = dialog
    }

    private fun showSortMenu(anchor: View) {
        val popup = PopupMenu(requireContext(), anchor)
        popup.menuInflater.inflate(R.menu.menu_sort_series, popup.menu)
        popup.setOnMenuItemClickListener { menuItem ->
            val sortOrder = when (menuItem.itemId) {
                R.id.sort_name_asc -> SeriesSortOrder.NAME_ASC
                R.id.sort_name_desc -> SeriesSortOrder.NAME_DESC
                R.id.sort_rating -> SeriesSortOrder.RATING_DESC
                R.id.sort_year_desc, R.id.sort_added -> SeriesSortOrder.DATE_DESC
                else -> SeriesSortOrder.NAME_ASC
            }
            viewModel.setSortOrder(sortOrder)
            true
        }
        popup.show()
    }

    private fun showHideCategoriesDialog() {
        val allCategories = viewModel.allCategories
        // With no categories loaded, the button does nothing.
        if (allCategories.isEmpty()) return
        val hiddenCategories = viewModel.hiddenCategories
        val hiddenIds = hiddenCategories.map { it.category_id }.toSet()
        val items = allCategories.map { it.category_name }.toTypedArray()
        // A checked item means the category is visible; each toggle is applied to the view model
        // immediately, and OK only closes the dialog.
        val checked = allCategories.map { !hiddenIds.contains(it.category_id) }.toBooleanArray()

        GlassDialogBuilder(requireContext())
            .setTitle(R.string.hide_categories)
            .setMultiChoiceItems(items, checked) { which, isChecked ->
                val category = allCategories[which]
                if (isChecked) viewModel.showCategory(category) else viewModel.hideCategory(category)
            }
            .setPositiveButton(R.string.ok)
            .show()
    }

    private fun showReorderCategoriesDialog() {
        val state = viewModel.state.value as SeriesState
        // Only entries with a non-negative id are offered for reordering; if none remain, the
        // button does nothing.
        val regularCategories = state.categories.filter { it.id >= 0 }
        if (regularCategories.isEmpty()) return

        ReorderCategoriesDialog(
            context = requireContext(),
            categories = regularCategories,
            onMoveTo = { category, newIndex ->
                viewModel.moveCategoryToPosition(category.category_id, newIndex)
            },
            onReset = {
                viewModel.resetCategoryOrder()
            },
            onOrderSaved = { }
        ).show()
    }

    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Drives the whole screen from each emitted state; the block has no suspension points,
            // so each state is applied in full.
            viewModel.state.collectLatest { state ->
                categoryAdapter.submitList(state.categories)
                categoryAdapter.updateCounts(state.categoryCounts)
                // A null selection leaves the adapter's previous highlight unchanged.
                state.selectedCategory?.let {
                    categoryAdapter.setSelectedCategory(it.category_id)
                }
                val selectedName = state.selectedCategory?.category_name

                // Favorites mode takes priority over the category name, which takes priority over
                // the plain title; for example, favorites on with a category selected still shows
                // the favorites suffix.
                binding.titleText.text = if (state.showFavoritesOnly) {
                    getString(R.string.title_with_suffix, getString(R.string.series_title), getString(R.string.favorites))
                } else if (!selectedName.isNullOrBlank()) {
                    getString(R.string.title_with_suffix, getString(R.string.series_title), selectedName)
                } else getString(R.string.series_title)
                // The count shown is the size of the current, already filtered series list.
                binding.seriesCount.text = getString(R.string.parenthesized_count, state.seriesList.size)

                // Favorites indicator
                if (state.showFavoritesOnly) {
                    binding.favoritesIndicator.visible()
                    binding.favoritesButton.setImageResource(R.drawable.ic_favorite_filled)
                } else {
                    binding.favoritesIndicator.gone()
                    binding.favoritesButton.setImageResource(R.drawable.ic_favorite_border)
                }

                // The callback runs after the adapter commits the new list, which is the earliest
                // point at which the first row can exist.
                seriesAdapter.submitList(state.seriesList) {
                    // Focus first item after category change
                    if (pendingFocusToGrid && state.seriesList.isNotEmpty()) {
                        pendingFocusToGrid = false
                        // The view may be gone by the time the list commits or the post runs.
                        val grid = _binding?.seriesGrid ?: return@submitList
                        // Posting waits for layout; if position 0 still has no view holder, focus
                        // is simply not moved.
                        grid.post {
                            val firstItem = grid.findViewHolderForAdapterPosition(0)
                            firstItem?.itemView?.requestFocus()
                        }
                    }
                }
                // Favorite markers are refreshed on every emission, independently of the list
                // diff.
                seriesAdapter.updateFavorites(state.favoriteSeriesIds)

                val spanCount = state.gridColumns
                val currentLayoutManager = binding.seriesGrid.layoutManager as? GridLayoutManager
                // The span is reassigned only when it differs, avoiding a needless relayout on
                // every emission.
                if (currentLayoutManager != null && currentLayoutManager.spanCount != spanCount) {
                    currentLayoutManager.spanCount = spanCount
                }

                if (state.isLoading) {
                    binding.loadingProgress.visible()
                } else {
                    binding.loadingProgress.gone()
                }
                // The empty message appears only when loading has finished and the list is empty.
                if (state.isLoading || state.seriesList.isNotEmpty()) binding.emptyText.gone() else binding.emptyText.visible()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the views; collectors launched in the view lifecycle scope
        // are already cancelled at this point.
        _binding = null
    }
}
