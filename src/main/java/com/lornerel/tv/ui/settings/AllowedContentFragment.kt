/*
 * Lets the user choose which movie, series and live TV categories are allowed, and saves each
 * choice to KidsPrefs. When the view is created, setupViews connects three lists to adapters, and
 * loadCategories then fills three in-memory sets with the saved allowed IDs. After that it fetches
 * each repository's categories and marks every row by whether its ID is in the matching set. Each
 * toggle edits its set and writes a copy of the whole set back to KidsPrefs, so the sets are
 * shared between the load coroutine and the adapter callbacks.
 */
package com.lornerel.tv.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.lornerel.data.KidsPrefs
import com.lornerel.tv.MainActivity
import com.lornerel.tv.databinding.FragmentAllowedContentBinding
import com.lornerel.tv.ui.adapters.AllowedCategoryAdapter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class AllowedContentFragment : Fragment() {
    private var _binding: FragmentAllowedContentBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, because _binding is null outside
     * that span.
     */
    private val binding get() = _binding!!
    
    /**
     * Assigned in setupViews, which onViewCreated calls before loadCategories reads it; swapping
     * those two calls would throw UninitializedPropertyAccessException.
     */
    private lateinit var kidsPrefs: KidsPrefs
    private lateinit var moviesAdapter: AllowedCategoryAdapter
    private lateinit var seriesAdapter: AllowedCategoryAdapter
    private lateinit var liveTvAdapter: AllowedCategoryAdapter
    
    /**
     * Working copies of the saved allowed IDs. Toggles mutate them, and every save writes the
     * whole set, not just the changed ID.
     */
    private val allowedMovieCategories = mutableSetOf<String>()
    private val allowedSeriesCategories = mutableSetOf<String>()
    private val allowedLiveTvCategories = mutableSetOf<String>()
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAllowedContentBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        loadCategories()
    }
    
    private fun setupViews() {
        val container = (requireActivity() as MainActivity).appContainer
        kidsPrefs = container.kidsPrefs
        
        // Back button
        binding.backButton.setOnClickListener {
            findNavController().navigateUp()
        }
        
        // Movies categories
        moviesAdapter = AllowedCategoryAdapter { category, isAllowed ->
            if (isAllowed) {
                // Adding an ID already present, or removing one that is absent, leaves the set
                // unchanged, but the save below still runs.
                allowedMovieCategories.add(category.category_id)
            } else {
                allowedMovieCategories.remove(category.category_id)
            }
            // toSet() hands over a snapshot, so later toggles cannot change what this save writes.
            // The coroutine belongs to the view's lifecycle and is cancelled if the view is
            // destroyed first.
            viewLifecycleOwner.lifecycleScope.launch {
                kidsPrefs.setAllowedMoviesCategories(allowedMovieCategories.toSet())
            }
        }
        binding.moviesCategoriesList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = moviesAdapter
            // The list lets its rows take focus first and keeps focus itself only when no row
            // accepts it, which D-pad navigation relies on.
            descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        }
        
        // Series categories
        seriesAdapter = AllowedCategoryAdapter { category, isAllowed ->
            if (isAllowed) {
                allowedSeriesCategories.add(category.category_id)
            } else {
                allowedSeriesCategories.remove(category.category_id)
            }
            viewLifecycleOwner.lifecycleScope.launch {
                kidsPrefs.setAllowedSeriesCategories(allowedSeriesCategories.toSet())
            }
        }
        binding.seriesCategoriesList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = seriesAdapter
            descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        }
        
        // Live TV categories
        liveTvAdapter = AllowedCategoryAdapter { category, isAllowed ->
            if (isAllowed) {
                allowedLiveTvCategories.add(category.category_id)
            } else {
                allowedLiveTvCategories.remove(category.category_id)
            }
            viewLifecycleOwner.lifecycleScope.launch {
                kidsPrefs.setAllowedLiveTvCategories(allowedLiveTvCategories.toSet())
            }
        }
        binding.liveTvCategoriesList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = liveTvAdapter
            descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        }
        
        // Focus starts on the back button rather than on any list.
        binding.backButton.requestFocus()
    }
    
    private fun loadCategories() {
        val container = (requireActivity() as MainActivity).appContainer
        
        // The saved IDs must be loaded before the lists are submitted, because each row's
        // isAllowed is computed from these sets.
        viewLifecycleOwner.lifecycleScope.launch {
            // Load allowed categories for movies
            allowedMovieCategories.clear()
            allowedMovieCategories.addAll(kidsPrefs.getAllowedMoviesCategoriesOnce())
            
            // Load allowed categories for series
            allowedSeriesCategories.clear()
            allowedSeriesCategories.addAll(kidsPrefs.getAllowedSeriesCategoriesOnce())
            
            // Load allowed categories for live TV
            allowedLiveTvCategories.clear()
            allowedLiveTvCategories.addAll(kidsPrefs.getAllowedLiveTvCategoriesOnce())
            
            // Load movies categories
            val movieCategories = container.moviesRepository.movieCategories().first()
            // Example: with a saved set {"3"} and categories with IDs "1" and "3", the rows show
            // not allowed and allowed. A saved ID with no matching category stays in the set and
            // is written back on the next toggle.
            moviesAdapter.submitList(movieCategories.map { category ->
                AllowedCategoryItem(
                    category = category,
                    isAllowed = allowedMovieCategories.contains(category.category_id)
                )
            })
            
            // Load series categories
            val seriesCategories = container.seriesRepository.seriesCategories().first()
            seriesAdapter.submitList(seriesCategories.map { category ->
                AllowedCategoryItem(
                    category = category,
                    isAllowed = allowedSeriesCategories.contains(category.category_id)
                )
            })
            
            // Load live TV categories
            val liveTvCategories = container.liveTvRepository.channelCategories().first()
            liveTvAdapter.submitList(liveTvCategories.map { category ->
                AllowedCategoryItem(
                    category = category,
                    isAllowed = allowedLiveTvCategories.contains(category.category_id)
                )
            })
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the reference stops the fragment from holding views that are already destroyed;
        // any later access through binding throws.
        _binding = null
    }
}
