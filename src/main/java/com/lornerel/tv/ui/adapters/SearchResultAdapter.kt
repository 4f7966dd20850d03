/*
 * Shows search hits as cards in a RecyclerView and passes the tapped hit to a callback supplied by
 * the caller. List diffs match rows by id and rebind a row when its data changes. Each holder sets
 * its click and focus listeners once. After that, bind fills in the text, poster and rating, then
 * applies the same focus styling that the focus listener applies.
 */
package com.lornerel.tv.ui.adapters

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

class SearchResultAdapter(
    private val onResultClick: (SearchResult) -> Unit
) : ListAdapter<SearchResult, SearchResultAdapter.ViewHolder>(SearchResultDiffCallback()) {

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
                // The position is read when the click happens rather than captured at bind time,
                // so a row moved by a diff reports its current item. NO_POSITION, seen while the
                // row is being removed, is ignored.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onResultClick(getItem(position))
                }
            }

            binding.card.setOnFocusChangeListener { _, hasFocus ->
                binding.card.isSelected = hasFocus
                updateFocusState(hasFocus)
            }
        }

        fun bind(result: SearchResult) {
            binding.titleText.text = result.title
            binding.typeBadge.text = result.type

            // Load poster
            binding.posterImage.loadPoster(result.imageUrl)

            // Show rating if available
            val ratingValue = result.rating?.toDoubleOrNull()
            // A missing, non-numeric, zero or negative rating hides the badge. A rating of "8"
            // shows as 8.0.
            if (ratingValue != null && ratingValue > 0) {
                binding.ratingBadge.visible()
                // The default locale is used, so some devices show a comma as the decimal
                // separator.
                binding.ratingText.text = String.format("%.1f", ratingValue)
            } else {
                binding.ratingBadge.gone()
            }

            // A recycled holder may still carry the styling of a previously focused card, so the
            // styling is reset to the card's real focus.
            updateFocusState(binding.card.isFocused)
        }

        /**
         * Background, stroke, elevation and title colour switch together, so a focused card
         * becomes white with a dark title.
         */
        private fun updateFocusState(isFocused: Boolean) {
            val context = binding.root.context
            binding.card.apply {
                if (isFocused) {
                    setCardBackgroundColor(ThemeColors.get(context, R.color.white))
                    strokeWidth = context.resources.getDimensionPixelSize(R.dimen.card_stroke_focused)
                    setStrokeColor(ThemeColors.get(context, R.color.white))
                    cardElevation = 8f
                    binding.titleText.setTextColor(ThemeColors.get(context, R.color.dark_bg))
                } else {
                    setCardBackgroundColor(ThemeColors.get(context, R.color.dark_tertiary))
                    strokeWidth = context.resources.getDimensionPixelSize(R.dimen.card_stroke_width)
                    setStrokeColor(ThemeColors.get(context, R.color.gray_800))
                    cardElevation = 0f
                    binding.titleText.setTextColor(ThemeColors.get(context, R.color.white))
                }
            }
        }
    }

    private class SearchResultDiffCallback : DiffUtil.ItemCallback<SearchResult>() {
        override fun areItemsTheSame(oldItem: SearchResult, newItem: SearchResult): Boolean {
            // Row identity depends only on the id string and ignores the subtype.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: SearchResult, newItem: SearchResult): Boolean {
            // Data class equality compares the constructor fields and the class, so a change in
            // title, image, rating or numeric id causes a rebind.
            return oldItem == newItem
        }
    }
}
