/*
 * Shows the movie library as a category list beside a grid of movies, with toolbar actions for
 * grid size, search, sort, favorites mode, and hiding or reordering categories. The view model is
 * built from the activity's shared container, and the selected profile's name and, for the Kids
 * profile, an allowed category set are fixed at creation. Data flows one way: clicks and dialogs
 * call view model methods, and a single collection of the view model's state redraws every widget.
 * The view binding exists only between onCreateView and onDestroyView, and the pendingFocusToGrid
 * flag links a category click to the next list update.
 */
package com.lornerel.tv.ui.movies

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.lornerel.data.model.MovieEntity
import com.lornerel.tv.MainActivity
import com.lornerel.tv.R
import com.lornerel.tv.databinding.FragmentMoviesBinding
import com.lornerel.tv.profile.ViewerProfile
import com.lornerel.tv.ui.adapters.CategoryAdapter
import com.lornerel.tv.ui.adapters.MovieAdapter
import com.lornerel.tv.ui.livetv.ReorderCategoriesDialog
import com.lornerel.tv.ui.theme.GlassDialogBuilder
import com.lornerel.tv.util.gone
import com.lornerel.tv.util.visible
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class MoviesFragment : Fragment() {
    
    private var _binding: FragmentMoviesBinding? = null
    /**
     * Non-null accessor over _binding; any access before onCreateView or after onDestroyView
     * throws a NullPointerException.
     */
    private val binding get() = _binding!!
    
    /**
     * Assigned in onViewCreated before setupViews runs, because spanCount and every click handler
     * read it.
     */
    private lateinit var viewModel: MoviesViewModel
    private lateinit var categoryAdapter: CategoryAdapter
    private lateinit var movieAdapter: MovieAdapter
    /** Move focus to the movie grid after category selection. */
    private var pendingFocusToGrid = false
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentMoviesBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        val app = requireActivity() as MainActivity
        val container = app.appContainer
        // For the Kids profile, runBlocking suspends the main thread until the stored allowed
        // movie category ids are read, so they are known before the view model is built; other
        // profiles pass null.
        val kidsAllowedCategoryIds = if (container.profileStore.selectedProfile.value == ViewerProfile.Kids) {
            runBlocking { container.kidsPrefs.getAllowedMoviesCategoriesOnce() }
        } else {
            null
        }
        
        // The provider creates the view model only on the first request for this fragment's store
        // and reuses it afterwards, so the profile key and kids ids captured here apply only at
        // creation.
        viewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                // The cast is unchecked because the factory returns a MoviesViewModel whatever
                // modelClass is requested.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return MoviesViewModel(
                        container.moviesRepository,
                        container.favoritesRepository,
                        container.hiddenCategoriesRepository,
                        container.categoryOrderRepository,
                        profileKey = container.profileStore.selectedProfile.value.name,
                        kidsAllowedCategoryIds = kidsAllowedCategoryIds
                    ) as T
                }
            }
        )[MoviesViewModel::class.java]
        
        // Adapters must exist before observeState starts, since the first collected state is
        // delivered straight to them.
        setupViews()
        observeState()
    }
    
    private fun setupViews() {
        // Category adapter
        categoryAdapter = CategoryAdapter(
            onCategoryClick = { category ->
                viewModel.selectCategory(category)
                pendingFocusToGrid = true
            },
            showCounts = true
        )
        binding.categoryList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = categoryAdapter
        }
        
        // Movie adapter (using GridLayoutManager)
        movieAdapter = MovieAdapter(
            onMovieClick = { movie ->
                findNavController().navigate(
                    MoviesFragmentDirections.actionMoviesToMovieDetail(movie.id)
                )
            },
            onToggleFavorite = { _ -> }
        )
        
        // Starts with the column count already in state; later changes arrive through the columns
        // dialog and observeState.
        val gridLayoutManager = GridLayoutManager(binding.moviesGrid.context, spanCount)
        binding.moviesGrid.apply {
            layoutManager = gridLayoutManager
            adapter = movieAdapter
            // Keep more item views cached
            setItemViewCacheSize(20)
        }
        
        // Toolbar buttons
        binding.gridColumnsButton.setOnClickListener {
            showGridColumnsDialog()
        }
        binding.searchButton.setOnClickListener {
            showSearchDialog()
        }
        binding.sortButton.setOnClickListener { view ->
            showSortMenu(view)
        }
        binding.favoritesButton.setOnClickListener {
            viewModel.toggleFavoritesMode()
        }
        binding.hideCategoriesButton.setOnClickListener {
            showHideCategoriesDialog()
        }
        binding.reorderCategoriesButton.setOnClickListener {
            showReorderCategoriesDialog()
        }
    }
    
    /**
     * Read from the current state on every access, so it throws if used before viewModel is
     * assigned.
     */
    private val spanCount: Int
        get() = viewModel.state.value.gridColumns
    
    private fun showGridColumnsDialog() {
        val columns = arrayOf("2", "3", "4", "5", "6", "7", "8")
        // Choices start at 2 columns, so the index is the column count minus 2; for example, 4
        // columns selects index 2 ("4").
        val currentIndex = viewModel.state.value.gridColumns - 2
        
        GlassDialogBuilder(requireContext())
            .setTitle(R.string.grid_columns)
            .setSingleChoiceItems(columns, currentIndex) { dialog, which ->
                val newColumns = which + 2
                viewModel.setGridColumns(newColumns)
                (binding.moviesGrid.layoutManager as GridLayoutManager).spanCount = newColumns
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel)
            .show()
    }
    
    private fun showSearchDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_search_channels, null)
        val searchInput = dialogView.findViewById<TextInputEditText>(R.id.searchInput)
        val searchResultsRecyclerView = dialogView.findViewById<RecyclerView>(R.id.searchResultsList)
        val emptyResultsText = dialogView.findViewById<TextView>(R.id.emptyResultsText)
        
        // Setup search results adapter
        var searchDialog: Dialog? = null
        val searchResultsAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            private var searchResults = emptyList<MovieEntity>()
            
            // Replaces the whole list and rebinds every row; there is no diffing.
            fun submitList(results: List<MovieEntity>) {
                searchResults = results
                notifyDataSetChanged()
            }
            
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_dialog_choice, parent, false)
                // Hide the choice indicator in search results
                view.findViewById<ImageView>(R.id.choiceIndicator).visibility = View.GONE
                return object : RecyclerView.ViewHolder(view) {}
            }
            
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val movie = searchResults[position]
                val choiceText = holder.itemView.findViewById<TextView>(R.id.choiceText)
                // Movies with a null name are listed under the generic unknown label.
                choiceText.text = movie.movie_name ?: getString(R.string.unknown)
                
                holder.itemView.setOnClickListener {
                    // Dismiss dialog first
                    searchDialog?.dismiss()
                    
                    // Navigate to movie detail only while still on the movies screen
                    val currentDestination = findNavController().currentDestination
                    // The check skips navigation when the current destination has changed, because
                    // navigating by an action not defined on the current destination throws.
                    if (currentDestination?.id == R.id.moviesFragment) {
                        findNavController().navigate(
                            MoviesFragmentDirections.actionMoviesToMovieDetail(movie.id)
                        )
                    }
                }
            }
            
            override fun getItemCount(): Int = searchResults.size
        }
        
        searchResultsRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = searchResultsAdapter
        }
        
        // Setup search input with TextWatcher
        val textWatcher = object : TextWatcher {
            // Each edit sends the full current text, with a null Editable treated as an empty
            // query; filtering happens in the view model.
            override fun afterTextChanged(s: Editable?) {
                val query = s?.toString() ?: ""
                viewModel.searchMovies(query)
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        searchInput.addTextChangedListener(textWatcher)
        
        // Observe search results
        val searchJob = viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collectLatest { state ->
                if (state.searchQuery.isNotBlank()) {
                    searchResultsAdapter.submitList(state.searchResults)
                    
                    if (state.searchResults.isEmpty()) {
                        emptyResultsText.visible()
                        searchResultsRecyclerView.gone()
                    } else {
                        emptyResultsText.gone()
                        searchResultsRecyclerView.visible()
                    }
                } else {
                    searchResultsAdapter.submitList(emptyList())
                    emptyResultsText.gone()
                    searchResultsRecyclerView.visible()
                }
            }
        }
        
        // Runs on every kind of close, including Cancel and a tap on a result, stopping the
        // collection and clearing the query and results in the view model.
        searchDialog = GlassDialogBuilder(requireContext())
            .setTitle(R.string.search_movies)
            .setView(dialogView)
            .setNegativeButton(R.string.cancel)
            .setOnDismissListener {
                searchJob.cancel()
                viewModel.clearSearch()
            }
            .show()
    }
    
    private fun showSortMenu(view: View) {
        val popup = PopupMenu(requireContext(), view)
        popup.menuInflater.inflate(R.menu.menu_sort_movies, popup.menu)
        
        // Both the year and date-added items map to DATE_DESC, and any unrecognised id falls back
        // to NAME_ASC; returning true marks the click as handled.
        popup.setOnMenuItemClickListener { menuItem ->
            val sortOrder = when (menuItem.itemId) {
                R.id.sort_name_asc -> MovieSortOrder.NAME_ASC
                R.id.sort_name_desc -> MovieSortOrder.NAME_DESC
                R.id.sort_rating -> MovieSortOrder.RATING_DESC
                R.id.sort_year_desc, R.id.sort_added -> MovieSortOrder.DATE_DESC
                else -> MovieSortOrder.NAME_ASC
            }
            viewModel.setSortOrder(sortOrder)
            true
        }
        
        popup.show()
    }
    
    private fun showHideCategoriesDialog() {
        val allCategories = viewModel.getAllCategories()
        // With no categories the button does nothing.
        if (allCategories.isEmpty()) {
            return
        }
        val hiddenIds = viewModel.getHiddenCategories().map { it.category_id }.toSet()
        val items = allCategories.map { it.category_name }.toTypedArray()
        // A checked box means visible, so a category whose id is in the hidden set starts
        // unchecked.
        val checkedItems = allCategories.map { !hiddenIds.contains(it.category_id) }.toBooleanArray()
        
        GlassDialogBuilder(requireContext())
            .setTitle(R.string.hide_categories)
            .setMultiChoiceItems(items, checkedItems) { which, isChecked ->
                val category = allCategories[which]
                // Each toggle takes effect immediately; the OK button only closes the dialog, so
                // there is nothing to undo.
                if (isChecked) {
                    viewModel.showCategory(category)
                } else {
                    viewModel.hideCategory(category)
                }
            }
            .setPositiveButton(R.string.ok)
            .show()
    }

    private fun showReorderCategoriesDialog() {
        val stateCategories = viewModel.state.value.categories
            .filter { it.id >= 0 }  // Only categories with a non-negative id can be reordered
        // Returns without opening the dialog when no reorderable category remains.
        if (stateCategories.isEmpty()) {
            return
        }
        // Moves and resets are forwarded by category_id straight to the view model; the dialog's
        // own list is refreshed only by its own code, and closing it needs no cleanup.
        ReorderCategoriesDialog(
            context = requireContext(),
            categories = stateCategories,
            onMoveToPosition = { category, targetPosition ->
                viewModel.moveCategoryToPosition(category.category_id, targetPosition)
            },
            onResetToDefault = {
                viewModel.resetCategoryOrder()
            },
            onDismiss = { }
        ).show()
    }
    
    private fun observeState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Every emitted state redraws the whole screen; collectLatest would cancel a running
            // block when a newer state arrives, though this block has no suspension points.
            viewModel.state.collectLatest { state ->
                // Update categories
                categoryAdapter.submitList(state.categories)
                categoryAdapter.updateCounts(state.categoryCounts)
                // A null selection leaves the adapter's previous highlight in place rather than
                // clearing it.
                state.selectedCategory?.let { categoryAdapter.setSelectedCategory(it.category_id) }
                
                // Update title with category name
                val selectedCategoryName = state.selectedCategory?.category_name
                // Favorites mode takes priority over the category: with favorites on and a
                // category selected, the suffix is the favorites label, not the category name.
                binding.titleText.text = when {
                    state.showFavoritesOnly -> getString(
                        R.string.title_with_suffix,
                        getString(R.string.movies_title),
                        getString(R.string.favorites)
                    )
                    !selectedCategoryName.isNullOrBlank() -> getString(
                        R.string.title_with_suffix,
                        getString(R.string.movies_title),
                        selectedCategoryName
                    )
                    else -> getString(R.string.movies_title)
                }
                // Counts the movies currently shown, after whatever filtering the view model
                // applied.
                binding.movieCount.text = getString(R.string.parenthesized_count, state.movies.size)
                
                // Update favorites indicator and button
                if (state.showFavoritesOnly) {
                    binding.favoritesIndicator.visible()
                    binding.favoritesButton.setImageResource(R.drawable.ic_favorite_filled)
                } else {
                    binding.favoritesIndicator.gone()
                    binding.favoritesButton.setImageResource(R.drawable.ic_favorite_border)
                }
                
                // The callback runs after the adapter commits the new list; the flag is cleared
                // only when movies are present, so an empty category keeps it set and a later
                // non-empty list still takes focus.
                movieAdapter.submitList(state.movies) {
                    if (pendingFocusToGrid && state.movies.isNotEmpty()) {
                        pendingFocusToGrid = false
                        // Posting waits for the grid to lay out the new items; if position 0 still
                        // has no view holder, focus simply does not move.
                        binding.moviesGrid.post {
                            binding.moviesGrid.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
                        }
                    }
                }
                // Favorite marks are sent separately from the list, so toggling a favorite need
                // not change the movie list itself.
                movieAdapter.updateFavorites(state.favoriteMovieIds)
                
                // Update grid layout manager span count if changed
                val layoutManager = binding.moviesGrid.layoutManager as? GridLayoutManager
                // The span is set only when it differs, avoiding a relayout on every state
                // emission.
                if (layoutManager != null && layoutManager.spanCount != state.gridColumns) {
                    layoutManager.spanCount = state.gridColumns
                }
                
                if (state.isLoading) {
                    binding.loadingProgress.visible()
                } else {
                    binding.loadingProgress.gone()
                }
                
                // The empty message appears only after loading finishes, so an empty list during
                // loading shows just the progress indicator.
                if (!state.isLoading && state.movies.isEmpty()) {
                    binding.emptyText.visible()
                } else {
                    binding.emptyText.gone()
                }
            }
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference to the destroyed view hierarchy; the fragment itself may outlive its
        // view, for example on the back stack.
        _binding = null
    }
}
