/*
 * Shows Continue Watching entries, either movies or episodes, as cards in a RecyclerView. Each
 * submitted list is diffed against the previous one by id and then by equality. For each card, the
 * ViewHolder fills in the title, type badge, poster, progress and minutes remaining, and shows the
 * episode line only for episodes. Focus changes switch the card between a bright highlighted style
 * and a dim one. bind also reapplies that style, because a recycled holder may carry over the look
 * from its last item.
 */
package com.lornerel.tv.ui.continuewatching

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lornerel.tv.R
import com.lornerel.tv.databinding.ItemContinueWatchingBinding
import com.lornerel.tv.ui.theme.ThemeColors
import com.lornerel.tv.util.gone
import com.lornerel.tv.util.loadPoster
import com.lornerel.tv.util.visible

/**
 * Adapter for the Continue Watching RecyclerView.
 * Supports both Movie and Episode items via [ContinueWatchingItem].
 */
class ContinueWatchingAdapter(
    private val onItemClick: (ContinueWatchingItem) -> Unit
) : ListAdapter<ContinueWatchingItem, ContinueWatchingAdapter.ViewHolder>(
    ContinueWatchingDiffCallback()
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The third argument is false because RecyclerView attaches the item view to the parent
        // itself.
        val binding = ItemContinueWatchingBinding.inflate(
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
        private val binding: ItemContinueWatchingBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.itemCard.setOnClickListener {
                // The adapter position is read at click time rather than captured at bind time, so
                // it stays correct after the list shifts. It is NO_POSITION while the holder is
                // being removed or a layout is pending, and the guard skips getItem in that case.
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    onItemClick(getItem(pos))
                }
            }

            // Selected state and colors track focus, which is how a card is highlighted on TV
            // remote navigation.
            binding.itemCard.setOnFocusChangeListener { _, hasFocus ->
                binding.itemCard.isSelected = hasFocus
                updateFocusState(hasFocus)
            }
        }

        fun bind(item: ContinueWatchingItem) {
            binding.apply {
                // Common fields
                title.text = when (item) {
                    is ContinueWatchingItem.Movie -> item.title
                    is ContinueWatchingItem.Episode -> item.seriesName
                }
                typeBadge.text = item.type
                poster.loadPoster(item.imageUrl)
                progressBadge.text = root.context.getString(R.string.progress_percent_format, item.progressPercent)
                progressBar.progress = item.progressPercent

                // Time remaining calculation: duration - continueWatch
                val remainingSeconds = (item.duration - item.continueWatch).coerceAtLeast(0)
                val minutes = (remainingSeconds / 60).coerceAtLeast(1)
                timeRemaining.text = root.context.getString(R.string.time_remaining, minutes)

                // Episode info — only visible for Episode items
                when (item) {
                    is ContinueWatchingItem.Episode -> {
                        episodeInfo.text = item.episodeInfo
                        episodeInfo.visible()
                    }
                    is ContinueWatchingItem.Movie -> {
                        episodeInfo.gone()
                    }
                }

                updateFocusState(itemCard.isFocused)
            }
        }

        /**
         * Each branch sets the same card and text properties, so neither style leaves values from
         * the other. The focused card has a white background with dark title text, a focused
         * stroke width and elevation 8.
         */
        private fun updateFocusState(isFocused: Boolean) {
            val ctx = binding.root.context
            binding.apply {
                if (isFocused) {
                    itemCard.setCardBackgroundColor(ThemeColors.get(ctx, R.color.white))
                    itemCard.strokeWidth = ctx.resources.getDimensionPixelSize(R.dimen.card_stroke_focused)
                    itemCard.strokeColor = ThemeColors.get(ctx, R.color.white)
                    itemCard.cardElevation = 8f
                    title.setTextColor(ThemeColors.get(ctx, R.color.dark_bg))
                    episodeInfo.setTextColor(ThemeColors.get(ctx, R.color.gray_600))
                    timeRemaining.setTextColor(ThemeColors.get(ctx, R.color.gray_600))
                } else {
                    itemCard.setCardBackgroundColor(ThemeColors.get(ctx, R.color.dark_tertiary))
                    itemCard.strokeWidth = ctx.resources.getDimensionPixelSize(R.dimen.card_stroke_width)
                    itemCard.strokeColor = ThemeColors.get(ctx, R.color.gray_800)
                    itemCard.cardElevation = 0f
                    title.setTextColor(ThemeColors.get(ctx, R.color.white))
                    episodeInfo.setTextColor(ThemeColors.get(ctx, R.color.gray_400))
                    timeRemaining.setTextColor(ThemeColors.get(ctx, R.color.gray_500))
                }
            }
        }
    }

    private class ContinueWatchingDiffCallback : DiffUtil.ItemCallback<ContinueWatchingItem>() {
        /**
         * Identity is the id alone, so an item whose progress changed is treated as the same row
         * and rebound in place.
         */
        override fun areItemsTheSame(oldItem: ContinueWatchingItem, newItem: ContinueWatchingItem): Boolean {
            return oldItem.id == newItem.id
        }

        /**
         * Compares the whole item with equals. Any difference, such as a new progress value,
         * triggers a rebind.
         */
        override fun areContentsTheSame(oldItem: ContinueWatchingItem, newItem: ContinueWatchingItem): Boolean {
            return oldItem == newItem
        }
    }
}
