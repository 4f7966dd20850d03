/*
 * Shows movies as poster cards with a rating badge and a favorite marker, and reports clicks and,
 * optionally, focus to the caller. Favorite ids are kept apart from the submitted list and passed
 * into every bind, so the marker depends on both. Listeners are set once per ViewHolder and look
 * up the movie by its adapter position. bind and the focus listener both go through
 * updateFocusState to set the card's colors.
 */
package com.lornerel.tv.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lornerel.data.model.MovieEntity
import com.lornerel.tv.R
import com.lornerel.tv.databinding.ItemMovieBinding
import com.lornerel.tv.ui.theme.ThemeColors
import com.lornerel.tv.util.gone
import com.lornerel.tv.util.loadPoster
import com.lornerel.tv.util.visible

/**
 * Adaptador para mostrar películas.
 */
class MovieAdapter(
    private val onItemClick: (MovieEntity) -> Unit,
    private val onItemFocused: ((MovieEntity) -> Unit)? = null
) : ListAdapter<MovieEntity, MovieAdapter.ViewHolder>(MovieDiffCallback()) {

    /**
     * This set is kept outside the list items, so changes to it are invisible to
     * MovieDiffCallback.
     */
    private var favoriteIds: Set<String> = emptySet()

    /**
     * Replaces the set and rebinds every row, because the diff only compares movies and would not
     * notice a favorite being added or removed.
     */
    fun updateFavorites(ids: Set<String>) {
        favoriteIds = ids
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemMovieBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position), favoriteIds)
    }

    inner class ViewHolder(private val binding: ItemMovieBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            binding.card.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(getItem(position))
                }
            }

            // Focus/Selected Effect con Dynamic Theming
            binding.card.setOnFocusChangeListener { _, hasFocus ->
                binding.card.isSelected = hasFocus
                updateFocusState(hasFocus)

                if (hasFocus) {
                    // onItemFocused runs only when focus is gained, and only if the row still has
                    // a valid adapter position.
                    val position = bindingAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        onItemFocused?.invoke(getItem(position))
                    }
                }
            }
        }

        fun bind(movie: MovieEntity, favoriteIds: Set<String>) {
            binding.titleText.text = movie.movie_name
            binding.posterImage.loadPoster(movie.movie_icon)

            // Usa rating o, si falta, rate
            val ratingValue = movie.rating ?: movie.rate
            
            // A null or non-positive value hides the badge. Otherwise the value is formatted to
            // one decimal place in the default locale, so 8.46 shows as 8.5.
            if (ratingValue != null && ratingValue > 0) {
                binding.ratingBadge.visible()
                binding.ratingText.text = "%.1f".format(ratingValue)
            } else {
                binding.ratingBadge.gone()
            }

            // Mostrar icono de favorito si está en la lista de IDs
            val id = movie.movie_id ?: movie.id.toString()
            // The lookup key is movie_id, or the id as text when movie_id is null (id 42 becomes
            // "42"). favoriteIds must therefore hold ids in that same string form.
            if (favoriteIds.contains(id)) {
                binding.favoriteIcon.visible()
            } else {
                binding.favoriteIcon.gone()
            }

            // Resets styling from the card's actual focus, so a recycled view does not carry
            // another movie's focused look.
            updateFocusState(binding.card.isFocused)
        }

        private fun updateFocusState(isFocused: Boolean) {
            val ctx = binding.root.context
            val card = binding.card
            
            // Of the text, only the title changes color here. Both branches set the same card
            // properties, so either call fully replaces the previous look.
            if (isFocused) {
                card.setCardBackgroundColor(ThemeColors.get(ctx, R.color.white))
                card.strokeWidth = ctx.resources.getDimensionPixelSize(R.dimen.card_stroke_focused)
                card.strokeColor = ThemeColors.get(ctx, R.color.white)
                card.cardElevation = 8f
                binding.titleText.setTextColor(ThemeColors.get(ctx, R.color.dark_bg))
            } else {
                card.setCardBackgroundColor(ThemeColors.get(ctx, R.color.dark_tertiary))
                card.strokeWidth = ctx.resources.getDimensionPixelSize(R.dimen.card_stroke_width)
                card.strokeColor = ThemeColors.get(ctx, R.color.gray_800)
                card.cardElevation = 0f
                binding.titleText.setTextColor(ThemeColors.get(ctx, R.color.white))
            }
        }
    }

    private class MovieDiffCallback : DiffUtil.ItemCallback<MovieEntity>() {
        /**
         * Two rows are the same movie when their ids match, and contents are compared with equals.
         * Favorite changes reach the rows through updateFavorites instead.
         */
        override fun areItemsTheSame(oldItem: MovieEntity, newItem: MovieEntity): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: MovieEntity, newItem: MovieEntity): Boolean {
            return oldItem == newItem
        }
    }
}
