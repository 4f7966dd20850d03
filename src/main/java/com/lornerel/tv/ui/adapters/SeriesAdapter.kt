/*
 * Shows series as focusable cards in a RecyclerView, each with a poster, a title, a rating badge
 * shown only when the rating is present and positive, and a favorite marker, and passes clicks and
 * focus gains to the caller's callbacks. The list itself arrives through ListAdapter's submitList
 * and is diffed by DiffUtil. Favorite ids are held apart from the items and replaced through
 * updateFavorites, which rebinds every row. Card styling for focused and unfocused states lives in
 * updateFocusState, which runs both from the focus listener and at the end of each bind.
 */
package com.lornerel.tv.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lornerel.data.model.SeriesEntity
import com.lornerel.tv.R
import com.lornerel.tv.databinding.ItemSeriesBinding
import com.lornerel.tv.ui.theme.ThemeColors
import com.lornerel.tv.util.gone
import com.lornerel.tv.util.loadPoster
import com.lornerel.tv.util.visible

class SeriesAdapter(
    private val onItemClick: (SeriesEntity) -> Unit,
    private val onItemFocused: ((SeriesEntity) -> Unit)? = null
) : ListAdapter<SeriesEntity, SeriesAdapter.ViewHolder>(SeriesDiffCallback()) {

    /**
     * Favorites are not part of the items, so DiffUtil never sees them change; each bind reads
     * this set instead.
     */
    private var favoriteIds: Set<String> = emptySet()

    fun updateFavorites(ids: Set<String>) {
        favoriteIds = ids
        // A full redraw is what makes visible rows re-read the new set, since the item list itself
        // has not changed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemSeriesBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position), favoriteIds)
    }

    inner class ViewHolder(private val binding: ItemSeriesBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            binding.card.setOnClickListener {
                // The position is read when the click happens rather than captured at bind, so it
                // follows moves; NO_POSITION, such as after removal, drops the click.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(getItem(position))
                }
            }
            binding.card.setOnFocusChangeListener { _, hasFocus ->
                binding.card.isSelected = hasFocus
                // Styling is applied on both gain and loss of focus, but the callback below fires
                // only on gain.
                updateFocusState(hasFocus)
                if (hasFocus) {
                    val position = bindingAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        onItemFocused?.invoke(getItem(position))
                    }
                }
            }
        }

        fun bind(series: SeriesEntity, favoriteIds: Set<String>) {
            binding.titleText.text = series.series_name
            binding.posterImage.loadPoster(series.series_icon)

            // Show rating if available
            val rating = series.rating
            // The rating is text; "8.04" parses to 8.04 and shows as "8.0", formatted with the
            // default locale, while null, blank, "0" or unparsable text hides the badge.
            if (!rating.isNullOrBlank()) {
                val ratingValue = rating.toDoubleOrNull()
                if (ratingValue != null && ratingValue > 0) {
                    binding.ratingBadge.visible()
                    binding.ratingText.text = String.format("%.1f", ratingValue)
                } else {
                    binding.ratingBadge.gone()
                }
            } else {
                binding.ratingBadge.gone()
            }

            // Show favorite indicator
            if (series.series_id in favoriteIds) {
                binding.favoriteIcon.visible()
            } else {
                binding.favoriteIcon.gone()
            }

            // A recycled holder keeps the styling of its last item, so it is reset from the card's
            // actual focus.
            updateFocusState(binding.card.isFocused)
        }

        /**
         * Each branch sets the same five properties, so either state fully overwrites the other.
         */
        private fun updateFocusState(isFocused: Boolean) {
            val context = binding.root.context
            if (isFocused) {
                binding.card.setCardBackgroundColor(ThemeColors.get(context, R.color.white))
                binding.card.strokeWidth =
                    context.resources.getDimensionPixelSize(R.dimen.card_stroke_focused)
                binding.card.setStrokeColor(ThemeColors.get(context, R.color.white))
                binding.card.cardElevation = 8f
                binding.titleText.setTextColor(ThemeColors.get(context, R.color.dark_bg))
            } else {
                binding.card.setCardBackgroundColor(ThemeColors.get(context, R.color.dark_tertiary))
                binding.card.strokeWidth =
                    context.resources.getDimensionPixelSize(R.dimen.card_stroke_width)
                binding.card.setStrokeColor(ThemeColors.get(context, R.color.gray_800))
                binding.card.cardElevation = 0f
                binding.titleText.setTextColor(ThemeColors.get(context, R.color.white))
            }
        }
    }

    private class SeriesDiffCallback : DiffUtil.ItemCallback<SeriesEntity>() {
        /**
         * Rows count as the same item by id, and are redrawn when equals reports any difference.
         */
        override fun areItemsTheSame(oldItem: SeriesEntity, newItem: SeriesEntity) =
            oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: SeriesEntity, newItem: SeriesEntity) =
            oldItem == newItem
    }
}
