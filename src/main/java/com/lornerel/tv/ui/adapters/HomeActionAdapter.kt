/*
 * Lists home-screen actions as cards that run a callback on click and animate on focus. Listeners
 * are set once per ViewHolder when it is created. bind only sets the title and icon, so the card's
 * focus visuals are changed only by the focus listener. Lists are diffed by
 * HomeActionDiffCallback, so only changed rows rebind.
 */
package com.lornerel.tv.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lornerel.tv.R
import com.lornerel.tv.databinding.ItemHomeActionBinding
import com.lornerel.tv.ui.home.HomeActionItem
import com.lornerel.tv.ui.theme.ThemeColors

class HomeActionAdapter(
    private val onItemClick: (HomeActionItem) -> Unit
) : ListAdapter<HomeActionItem, HomeActionAdapter.ViewHolder>(HomeActionDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemHomeActionBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemHomeActionBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            binding.card.setOnClickListener {
                // The item is resolved when the click happens because the listener is shared
                // across rebinds. Clicks on a row being removed (NO_POSITION) are ignored.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick(getItem(position))
                }
            }

            // Focus/Selected Effect + Animation
            binding.card.setOnFocusChangeListener { v, hasFocus ->
                binding.card.isSelected = hasFocus

                val card = binding.card
                val ctx = card.context
            // Gaining focus scales the card up and gives it a thicker steel accent stroke and
            // elevation 16. Losing focus plays the scale-down animation and restores the thin
            // outline stroke and zero elevation. The two branches set the same properties, so each
            // one undoes the other.
            if (hasFocus) {
                    v.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.scale_up))
                    card.strokeWidth = ctx.resources.getDimensionPixelSize(R.dimen.card_stroke_focused)
                    card.strokeColor = ThemeColors.get(ctx, R.color.steel_accent)
                    card.cardElevation = 16f
                } else {
                    v.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.scale_down))
                    card.strokeWidth = ctx.resources.getDimensionPixelSize(R.dimen.card_stroke_width)
                    card.strokeColor = ThemeColors.get(ctx, R.color.glass_outline)
                    card.cardElevation = 0f
                }
            }
        }

        fun bind(item: HomeActionItem) {
            binding.title.text = item.title
            binding.icon.setImageResource(item.iconRes)
        }
    }

    private class HomeActionDiffCallback : DiffUtil.ItemCallback<HomeActionItem>() {
        /**
         * Two items are the same action when their ids match. Contents are compared with equals,
         * so any difference rebinds the row.
         */
        override fun areItemsTheSame(oldItem: HomeActionItem, newItem: HomeActionItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: HomeActionItem, newItem: HomeActionItem): Boolean {
            return oldItem == newItem
        }
    }
}
