/*
 * Lists categories with one checkbox each and passes checkbox changes to onToggle. ListAdapter
 * matches rows by category_id and redraws a row when its AllowedCategoryItem changes. Listeners
 * are wired once per holder, and name and checked state are rebound for each position.
 */
package com.lornerel.tv.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lornerel.data.model.CategoryEntity
import com.lornerel.tv.databinding.ItemAllowedCategoryBinding
import com.lornerel.tv.ui.settings.AllowedCategoryItem

class AllowedCategoryAdapter(
    private val onToggle: (CategoryEntity, Boolean) -> Unit
) : ListAdapter<AllowedCategoryItem, AllowedCategoryAdapter.ViewHolder>(AllowedCategoryDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemAllowedCategoryBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(
        private val binding: ItemAllowedCategoryBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            // Report checkbox changes to the caller
            binding.allowedCheckbox.setOnCheckedChangeListener { _, isChecked ->
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val item = getItem(position)
                    onToggle(item.category, isChecked)
                }
            }

            // Root click toggles checkbox
            binding.root.setOnClickListener {
                // Flipping isChecked fires the checkbox listener, so a root click reaches onToggle
                // the same way as a direct checkbox click.
                binding.allowedCheckbox.isChecked = !binding.allowedCheckbox.isChecked
            }

            // Handle D-pad focus
            binding.root.setOnFocusChangeListener { _, hasFocus ->
                binding.root.isSelected = hasFocus
            }
        }

        fun bind(item: AllowedCategoryItem) {
            binding.categoryName.text = item.category.category_name
            // When the reused checkbox held a different state, this assignment also fires the init
            // listener, which calls onToggle with this item's own isAllowed value.
            binding.allowedCheckbox.isChecked = item.isAllowed
        }
    }

    private class AllowedCategoryDiffCallback : DiffUtil.ItemCallback<AllowedCategoryItem>() {
        override fun areItemsTheSame(oldItem: AllowedCategoryItem, newItem: AllowedCategoryItem): Boolean {
            return oldItem.category.category_id == newItem.category.category_id
        }

        override fun areContentsTheSame(oldItem: AllowedCategoryItem, newItem: AllowedCategoryItem): Boolean {
            return oldItem == newItem
        }
    }
}
