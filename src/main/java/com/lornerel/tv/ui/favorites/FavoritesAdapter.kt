/*
 * Shows favorites as cards built from the search-result layout and hands the tapped item to
 * onItemClick. ListAdapter diffs each submitted list through the callback at the end: id decides
 * whether a row is the same item, and full data-class equality decides whether it needs rebinding.
 * Each holder binds title, type badge, poster and rating, then paints the card for its current
 * focus. Focus changes repaint through the same helper, so bound and focused styling match.
 */
package com.lornerel.tv.ui.favorites

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.lornerel.tv.R
import com.lornerel.tv.databinding.ItemSearchResultBinding
import com.lornerel.tv.ui.theme.ThemeColors
import com.lornerel.tv.util.gone
import com.lornerel.tv.util.loadPoster
import com.lornerel.tv.util.visible

/**
 * RecyclerView adapter for the favorites grid.
 * Shows poster, type badge, and rating badge.
 */
class FavoritesAdapter(
    private val onItemClick: (FavoriteItem) -> Unit
) : ListAdapter<FavoriteItem, FavoritesAdapter.ViewHolder>(FavoriteItemDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemSearchResultBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemSearchResultBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            binding.card.setOnClickListener {
                // The position is NO_POSITION while the holder is being removed or the list is
                // mid-update; the check keeps getItem from being called with it.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    // The item is read at click time rather than captured at bind, so a click
                    // after a diff update sends the item now at that position.
                    onItemClick(getItem(position))
                }
            }

            // TV focus handling
            binding.card.setOnFocusChangeListener { _, hasFocus ->
                binding.card.isSelected = hasFocus
                // isSelected drives any selector states, while the colors, stroke and elevation
                // are set directly by the helper.
                updateFocusState(hasFocus)
            }
        }

        fun bind(item: FavoriteItem) {
            binding.titleText.text = item.title
            // The badge shows the raw type string: MOVIE, SERIES or LIVE.
            binding.typeBadge.text = item.type

            // Load poster image
            binding.posterImage.loadPoster(item.imageUrl)

            // Show rating badge
            val ratingValue = item.rating?.toDoubleOrNull()
            // A numeric rating above zero shows with one decimal, for example "8" as "8.0". A
            // null, non-numeric, zero or negative rating hides the badge.
            if (ratingValue != null && ratingValue > 0) {
                // String.format uses the default locale, so the decimal separator follows the
                // device.
                binding.ratingText.text = String.format("%.1f", ratingValue)
                binding.ratingBadge.visible()
            } else {
                binding.ratingBadge.gone()
            }

            // A recycled holder keeps the previous row's styling, so the style is reset from the
            // card's actual focus on every bind.
            updateFocusState(binding.card.isFocused)
        }

        /**
         * Focused cards turn white with a thicker white stroke, elevation 8 and a dark title;
         * unfocused cards are dark with a thin gray stroke, no elevation and a white title.
         */
        private fun updateFocusState(isFocused: Boolean) {
            val context = binding.root.context
            val card = binding.card

            if (isFocused) {
                card.setCardBackgroundColor(ThemeColors.get(context, R.color.white))
                card.strokeWidth = context.resources.getDimensionPixelSize(R.dimen.card_stroke_focused)
                card.strokeColor = ThemeColors.get(context, R.color.white)
                card.cardElevation = 8f
                binding.titleText.setTextColor(ThemeColors.get(context, R.color.dark_bg))
            } else {
                card.setCardBackgroundColor(ThemeColors.get(context, R.color.dark_tertiary))
                card.strokeWidth = context.resources.getDimensionPixelSize(R.dimen.card_stroke_width)
                card.strokeColor = ThemeColors.get(context, R.color.gray_800)
                card.cardElevation = 0f
                binding.titleText.setTextColor(ThemeColors.get(context, R.color.white))
            }
        }
    }

    /**
     * DiffUtil callback for list updates.
     * Compares by ID for identity; content equality determines whether to rebind.
     */
    private class FavoriteItemDiffCallback : DiffUtil.ItemCallback<FavoriteItem>() {
        override fun areItemsTheSame(oldItem: FavoriteItem, newItem: FavoriteItem): Boolean =
            oldItem.id == newItem.id

        /**
         * Relies on the generated equals, which also compares the variant class, so a changed
         * title, image or rating triggers a rebind.
         */
        override fun areContentsTheSame(oldItem: FavoriteItem, newItem: FavoriteItem): Boolean =
            oldItem == newItem
    }
}
