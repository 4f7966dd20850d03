/*
 * Shows a list of categories on a TV screen and handles D-pad focus, clicks and selection for it.
 * Rows are diffed by category_id. Each bind sets the row's name, marks it activated when it is the
 * selected category, sets its colors, and fills a count badge from a map keyed by the entity's id.
 * Clicking a row selects it and calls the click callback. Left and right keys go to optional
 * callbacks. scrollToAndFocus needs the adapter to be attached first; when the target row is not
 * laid out yet, it hands the position to the scroll listener installed on attach.
 */
package com.lornerel.tv.ui.adapters

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lornerel.data.model.CategoryEntity
import com.lornerel.tv.R
import com.lornerel.tv.databinding.ItemCategoryBinding
import com.lornerel.tv.ui.theme.ThemeColors

/**
 * Categoría adapter con diseño simple para TV
 * 
 * ✨ Características:
 * - Custom focus states
 */
class CategoryAdapter(
    private val onCategoryClick: (CategoryEntity) -> Unit,
    private val onNavigateLeft: (() -> Unit)? = null,
    private val onNavigateRight: (() -> Unit)? = null,
    private val showCounts: Boolean = true
) : ListAdapter<CategoryEntity, CategoryAdapter.ViewHolder>(CategoryDiffCallback()) {

    /**
     * Selection is tracked by category_id and compared in bind and getSelectedPosition; null means
     * no row is selected.
     */
    private var selectedCategoryId: String? = null
    /**
     * Keyed by the entity's numeric id, not by category_id; a missing key is shown as 0.
     */
    private var categoryCounts: Map<Int, Int> = emptyMap()
    /**
     * -1 means no focus request is waiting; scrollToAndFocus sets it, and the scroll listener uses
     * it up.
     */
    private var pendingFocusPosition: Int = -1
    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept so scrollToAndFocus can reach the list; that method does nothing while this is
        // null.
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                // When scrolling comes to rest, focus the waiting row if it is bound. The position
                // is reset even if the row is still missing, so each request is tried only once.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && pendingFocusPosition >= 0) {
                    val holder = rv.findViewHolderForAdapterPosition(pendingFocusPosition)
                    holder?.itemView?.requestFocus()
                    pendingFocusPosition = -1
                }
            }
        })
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemCategoryBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    fun setSelectedCategory(categoryId: String?) {
        val oldSelectedId = selectedCategoryId
        selectedCategoryId = categoryId
        
        // Only the rows for the old and new ids are rebound. For example, moving the selection
        // from "a" to "b" notifies two indices instead of the whole list.
        getCurrentList().forEachIndexed { index, category ->
            if (category.category_id == oldSelectedId || category.category_id == categoryId) {
                notifyItemChanged(index)
            }
        }
    }

    fun setCategoryCounts(counts: Map<Int, Int>) {
        categoryCounts = counts
        // Counts can change the badge on every row, so all rows are rebound.
        notifyDataSetChanged()
    }

    /**
     * Has the same effect as setCategoryCounts: it replaces the map and rebinds every row.
     */
    fun updateCounts(counts: Map<Int, Int>) {
        categoryCounts = counts
        notifyDataSetChanged()
    }

    /**
     * Obtiene la posición actual de la categoría seleccionada en la lista
     * @return posición del selectedCategoryId o -1 si no está encontrado
     */
    fun getSelectedPosition(): Int {
        return currentList.indexOfFirst { it.category_id == selectedCategoryId }
    }

    /**
     * Scrollea a la posición y le otorga focus a la vista renderizada
     */
    fun scrollToAndFocus(position: Int) {
        val rv = recyclerView ?: return
        if (currentList.isEmpty()) return
        
        // Clamps the index to the list. With 5 items, 12 becomes 4 and -3 becomes 0.
        val safePosition = position.coerceIn(0, currentList.size - 1)
        (rv.layoutManager as? LinearLayoutManager)?.scrollToPosition(safePosition)
        
        // Posting waits until after the layout pass started by scrollToPosition, so the row may
        // exist by then. If it does not, the position waits until a later scroll comes to rest.
        rv.post {
            val holder = rv.findViewHolderForAdapterPosition(safePosition)
            if (holder != null) {
                holder.itemView.requestFocus()
            } else {
                pendingFocusPosition = safePosition
            }
        }
    }

    inner class ViewHolder(private val binding: ItemCategoryBinding) : 
        RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.setOnClickListener {
                // The position can be NO_POSITION while the item is being removed or changed; the
                // check keeps getItem from being called with it.
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    val category = getItem(pos)
                    // The selection is updated before the callback runs, so the rebound rows
                    // already show the new activated state.
                    setSelectedCategory(category.category_id)
                    onCategoryClick(category)
                }
            }

            // isSelected follows focus, and isActivated marks the chosen category; the colors
            // depend on both.
            binding.root.setOnFocusChangeListener { v, hasFocus ->
                // Focus state management
                binding.root.isSelected = hasFocus
                v.elevation = if (hasFocus) 8f else 0f
                
                // Colores dinámicos desde ThemeColors
                updateColors(hasFocus, binding.root.isActivated)
            }

            binding.root.setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_LEFT -> {
                            onNavigateLeft?.invoke()
                            // The key is consumed only when a callback exists. Otherwise false
                            // lets normal focus search move. Other keys and key-up events also
                            // return false.
                            return@setOnKeyListener onNavigateLeft != null
                        }
                        KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            onNavigateRight?.invoke()
                            return@setOnKeyListener onNavigateRight != null
                        }
                    }
                }
                false
            }
        }

        /**
         * Actualiza los colores del ViewHolder según el estado del item.
         *
         * Lee los colores dinámicos del [ThemeColors] singleton.
         */
        private fun updateColors(isFocused: Boolean, isSelected: Boolean) {
            val context = binding.root.context
            // The highlighted palette is used when the row is focused or selected. For example, a
            // row that is selected but not focused still gets dark_bg text and the focused badge.
            val isNormal = !isFocused && !isSelected
            val textColor = if (isNormal) {
                ThemeColors.get(context, R.color.gray_300)
            } else {
                ThemeColors.get(context, R.color.dark_bg)
            }
            binding.categoryName.setTextColor(textColor)
            
            val badgeColor = if (isNormal) {
                ThemeColors.get(context, R.color.gray_400)
            } else {
                ThemeColors.get(context, R.color.white)
            }
            binding.itemCount.setTextColor(badgeColor)
            
            val badgeBg = if (isNormal) {
                R.drawable.bg_count_badge
            } else {
                R.drawable.bg_count_badge_focused
            }
            binding.itemCount.setBackgroundResource(badgeBg)
            
            val iconColor = if (isNormal) {
                ThemeColors.get(context, R.color.gray_400)
            } else {
                ThemeColors.get(context, R.color.dark_bg)
            }
            binding.categoryIcon.setColorFilter(iconColor)
        }

        fun bind(category: CategoryEntity) {
            binding.categoryName.text = category.category_name
            
            val isSelected = category.category_id == selectedCategoryId
            // Set on every bind so a recycled view does not keep another row's selected state.
            binding.root.isActivated = isSelected
            
            // The current focus is passed in because a rebind can happen while this row is
            // focused.
            updateColors(binding.root.isFocused, isSelected)
            
            if (showCounts) {
                val count = categoryCounts[category.id] ?: 0
                binding.itemCount.text = count.toString()
                binding.itemCount.visibility = View.VISIBLE
            } else {
                binding.itemCount.visibility = View.GONE
            }
        }
    }

    /**
     * Rows count as the same item when their category_id matches. Any other field change, judged
     * by equals, triggers a rebind of that row.
     */
    private class CategoryDiffCallback : DiffUtil.ItemCallback<CategoryEntity>() {
        override fun areItemsTheSame(oldItem: CategoryEntity, newItem: CategoryEntity): Boolean {
            return oldItem.category_id == newItem.category_id
        }

        override fun areContentsTheSame(oldItem: CategoryEntity, newItem: CategoryEntity): Boolean {
            return oldItem == newItem
        }
    }
}
