/*
 * Shows a series' episodes as focusable cards in a RecyclerView. Submitted lists are diffed with
 * EpisodeDiffCallback, so only changed rows rebind. Each ViewHolder sets its click and focus
 * listeners once, when it is created, and finds the current episode from its adapter position, so
 * recycled holders keep working listeners. bind fills in the text, thumbnail and duration and then
 * calls updateFocusState, which the focus listener also calls, so the card's colors follow whether
 * it holds focus.
 */
package com.lornerel.tv.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lornerel.data.model.EpisodeEntity
import com.lornerel.tv.R
import com.lornerel.tv.databinding.ItemEpisodeBinding
import com.lornerel.tv.ui.theme.ThemeColors
import com.lornerel.tv.util.loadPoster

/**
 * Adaptador para mostrar episodios de una serie.
 */
class EpisodeAdapter(
    private val onEpisodeClick: (EpisodeEntity) -> Unit
) : ListAdapter<EpisodeEntity, EpisodeAdapter.ViewHolder>(EpisodeDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemEpisodeBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemEpisodeBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            binding.card.setOnClickListener {
                // The episode is looked up when the click happens, not captured in bind, because
                // this listener outlives each binding. NO_POSITION means the row is being removed
                // or is not yet laid out, so the click is dropped.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onEpisodeClick(getItem(position))
                }
            }

            // Focus/Selected Effect con Dynamic Theming
            binding.card.setOnFocusChangeListener { v, hasFocus ->
                binding.card.isSelected = hasFocus
                
                // Force visual update
                updateFocusState(hasFocus)
            }
        }

        fun bind(episode: EpisodeEntity) {
            val ctx = binding.root.context
            binding.episodeNumber.text = ctx.getString(R.string.episode_number_short, episode.episode_number)
            // A blank name falls back to a formatted label. With episode_number "7" the label uses
            // 7. With a non-numeric value such as "7a" it uses the holder's adapter position plus
            // one, so the first row shows 1.
            binding.episodeTitle.text = episode.episode_name.takeIf { it.isNotBlank() }
                ?: ctx.getString(R.string.series_episode_format, episode.episode_number.toIntOrNull() ?: (bindingAdapterPosition + 1))

            // episode_image is preferred, and episode_icon is used only when episode_image is
            // null.
            binding.thumbnailImage.loadPoster(episode.episode_image ?: episode.episode_icon)

            if (episode.duration != null) {
                binding.episodeDuration.text = episode.duration
                binding.episodeDuration.visibility = android.view.View.VISIBLE
            } else {
                binding.episodeDuration.visibility = android.view.View.GONE
            }
            
            // Reapplies focus styling from the card's real focus, so a recycled card does not keep
            // the look of an earlier binding.
            updateFocusState(binding.card.isFocused)
        }

        /**
         * A focused card switches to a white background with dark text and elevation 8. An
         * unfocused card goes back to the dark tertiary background with a thin gray stroke. Both
         * branches set the same card and text properties, so either call fully overwrites the
         * previous look.
         */
        private fun updateFocusState(isFocused: Boolean) {
            val ctx = binding.root.context
            val card = binding.card

            if (isFocused) {
                card.strokeWidth = ctx.resources.getDimensionPixelSize(R.dimen.card_stroke_focused)
                card.setCardBackgroundColor(ThemeColors.get(ctx, R.color.white))
                card.strokeColor = ThemeColors.get(ctx, R.color.white)
                card.cardElevation = 8f
                binding.episodeNumber.setTextColor(ThemeColors.get(ctx, R.color.dark_bg))
                binding.episodeTitle.setTextColor(ThemeColors.get(ctx, R.color.dark_bg))
                binding.episodeDuration.setTextColor(ThemeColors.get(ctx, R.color.gray_600))
            } else {
                card.setCardBackgroundColor(ThemeColors.get(ctx, R.color.dark_tertiary))
                card.cardElevation = 0f
                card.strokeColor = ThemeColors.get(ctx, R.color.gray_800)
                card.strokeWidth = ctx.resources.getDimensionPixelSize(R.dimen.card_stroke_width)
                binding.episodeNumber.setTextColor(ThemeColors.get(ctx, R.color.steel_accent))
                binding.episodeTitle.setTextColor(ThemeColors.get(ctx, R.color.white))
                binding.episodeDuration.setTextColor(ThemeColors.get(ctx, R.color.gray_500))
            }
        }
    }

    private class EpisodeDiffCallback : DiffUtil.ItemCallback<EpisodeEntity>() {
        /**
         * Rows are the same episode when their ids match. Contents are compared with equals, so
         * any differing field causes a rebind.
         */
        override fun areItemsTheSame(oldItem: EpisodeEntity, newItem: EpisodeEntity): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: EpisodeEntity, newItem: EpisodeEntity): Boolean {
            return oldItem == newItem
        }
    }
}
