/*
 * Adapts a list of TV channels into focusable rows driven by D-pad keys. Callers push selection,
 * playing, favorite and program-title state through setters that store it and request rebinds, and
 * `bind` reads that state to style each row. When the RecyclerView is mid-layout or animating,
 * rebind requests are posted to the main looper instead of run at once. Up/down keys scroll first
 * and request focus after a post. If the target row is not laid out yet, its position waits in
 * `pendingFocusPosition` until the scroll listener sees the scroll go idle.
 */
package com.lornerel.tv.ui.adapters

import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lornerel.data.model.ChannelEntity
import com.lornerel.tv.R
import com.lornerel.tv.databinding.ItemChannelBinding
import com.lornerel.tv.ui.theme.ThemeColors
import com.lornerel.tv.util.loadLogo

class ChannelAdapter(
    private val onChannelClick: (ChannelEntity) -> Unit,
    private val onChannelFocused: ((ChannelEntity) -> Unit)? = null,
    private val onNavigateLeft: (() -> Unit)? = null,
    private val onNavigateRight: (() -> Unit)? = null
) : ListAdapter<ChannelEntity, ChannelAdapter.ViewHolder>(ChannelDiffCallback()) {

    /**
     * Matched against `ChannelEntity.id`, while favorites and program titles are keyed by the
     * `channel_id` string.
     */
    private var selectedChannelId: Int? = null
    private var playingChannelId: Int? = null
    private var favoriteChannelIds: Set<String> = emptySet()
    private var epgProgramTitles: Map<String, String> = emptyMap()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * -1 means nothing is pending; set only when a focus request finds no view holder for its
     * target, and consumed by the scroll listener.
     */
    private var pendingFocusPosition = -1
    /**
     * Non-null only between attach and detach; without it, the focus helpers return early and
     * notifications are never deferred.
     */
    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                // The pending position is reset even when no holder is found, so each deferred
                // request is tried at most once here.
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

    /**
     * RecyclerView throws if notified while computing layout, so the call is posted to run after
     * the current pass; with no attached view it notifies directly.
     */
    private fun safeNotifyItemChanged(index: Int) {
        val rv = recyclerView
        if (rv != null && (rv.isComputingLayout || rv.isAnimating)) {
            handler.post { notifyItemChanged(index) }
        } else {
            notifyItemChanged(index)
        }
    }

    /**
     * Rebinds only the old and new rows, e.g. moving from id 5 to id 9 rebinds two rows; unlike
     * `setPlayingChannel`, the same id still rebinds its row.
     */
    fun setSelectedChannel(channelId: Int?) {
        val oldSelectedId = selectedChannelId
        selectedChannelId = channelId
        currentList.forEachIndexed { index, ch ->
            if (ch.id == oldSelectedId || ch.id == channelId) {
                safeNotifyItemChanged(index)
            }
        }
    }

    fun setPlayingChannel(channelId: Int?) {
        val oldPlayingId = playingChannelId
        // Repeating the current id, including null to null, does no work.
        if (oldPlayingId == channelId) return
        playingChannelId = channelId
        currentList.forEachIndexed { index, ch ->
            if (ch.id == oldPlayingId || ch.id == channelId) {
                safeNotifyItemChanged(index)
            }
        }
    }

    fun setFavoriteChannelIds(ids: Set<String>) {
        // Set equality compares members, so an equal set built anew triggers no rebind; a change
        // rebinds every row because any row's indicator may differ.
        val changed = favoriteChannelIds != ids
        favoriteChannelIds = ids
        if (changed) {
            val rv = recyclerView
            if (rv != null && (rv.isComputingLayout || rv.isAnimating)) {
                handler.post { notifyDataSetChanged() }
            } else {
                notifyDataSetChanged()
            }
        }
    }

    fun setEpgProgramTitles(titles: Map<String, String>) {
        // Map equality compares entries, so only a real title change rebinds all rows.
        val changed = epgProgramTitles != titles
        epgProgramTitles = titles
        if (changed) {
            val rv = recyclerView
            if (rv != null && (rv.isComputingLayout || rv.isAnimating)) {
                handler.post { notifyDataSetChanged() }
            } else {
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Returns -1 when no row has the selected id.
     */
    fun getSelectedPosition(): Int {
        return currentList.indexOfFirst { it.id == selectedChannelId }
    }

    fun getPlayingPosition(): Int {
        return currentList.indexOfFirst { it.id == playingChannelId }
    }

    fun scrollToAndFocus(position: Int) {
        val rv = recyclerView ?: return
        if (currentList.isEmpty()) return
        // Clamps into the list, e.g. 50 with 20 rows becomes 19 and -3 becomes 0.
        val safePosition = position.coerceIn(0, currentList.size - 1)

        (rv.layoutManager as? LinearLayoutManager)?.scrollToPosition(safePosition)

        // Posting lets the scroll's layout finish before the holder lookup.
        rv.post {
            val holder = rv.findViewHolderForAdapterPosition(safePosition)
            if (holder != null) {
                holder.itemView.requestFocus()
            } else {
                pendingFocusPosition = safePosition
            }
        }
    }

    private class ChannelDiffCallback : DiffUtil.ItemCallback<ChannelEntity>() {
        /**
         * Rows keep their identity by `id`, and rebind only when `equals` reports changed
         * contents.
         */
        override fun areItemsTheSame(oldItem: ChannelEntity, newItem: ChannelEntity) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: ChannelEntity, newItem: ChannelEntity) = oldItem == newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemChannelBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemChannelBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.setOnClickListener {
                // `NO_POSITION` appears while the item is being removed or an update is pending,
                // so the click is ignored then.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val channel = getItem(position)
                    // Selection is stored and the rows rebound before the callback runs, so the
                    // callback sees the new selection.
                    setSelectedChannel(channel.id)
                    onChannelClick(channel)
                }
            }

            // The focus flag is mirrored into `isSelected`, while selection lives in
            // `isActivated`; colors depend on both.
            binding.root.setOnFocusChangeListener { view, hasFocus ->
                binding.root.isSelected = hasFocus
                view.elevation = if (hasFocus) 8f else 0f
                updateColors(hasFocus, binding.root.isActivated)

                if (hasFocus) {
                    val position = bindingAdapterPosition
                    if (position != RecyclerView.NO_POSITION) {
                        onChannelFocused?.invoke(getItem(position))
                    }
                }
            }

            binding.root.setOnKeyListener { _, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                val pos = bindingAdapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnKeyListener false

                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        // At the last row the key is still consumed, e.g. position 19 of 20
                        // returns true without moving, so focus stays inside the list; the top row
                        // behaves the same for up.
                        if (pos < currentList.size - 1) {
                            navigateToPosition(pos + 1)
                        }
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        if (pos > 0) {
                            navigateToPosition(pos - 1)
                        }
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        onNavigateLeft?.invoke()
                        // Consumes the key only when a callback exists; otherwise default focus
                        // search proceeds.
                        onNavigateLeft != null
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        onNavigateRight?.invoke()
                        onNavigateRight != null
                    }
                    else -> false
                }
            }
        }

        /**
         * Same scroll-then-post pattern as `scrollToAndFocus`, without clamping, since the key
         * handler already checks the bounds.
         */
        private fun navigateToPosition(targetPosition: Int) {
            val rv = recyclerView ?: return
            val layoutManager = rv.layoutManager as? LinearLayoutManager ?: return

            layoutManager.scrollToPosition(targetPosition)

            rv.post {
                val nextHolder = rv.findViewHolderForAdapterPosition(targetPosition)
                if (nextHolder != null) {
                    nextHolder.itemView.requestFocus()
                } else {
                    pendingFocusPosition = targetPosition
                }
            }
        }

        private fun updateColors(isFocused: Boolean, isSelected: Boolean) {
            val ctx = binding.root.context
            // Focused or selected rows get dark text, and all other rows get light text.
            if (isFocused || isSelected) {
                binding.channelName.setTextColor(ThemeColors.get(ctx, R.color.dark_bg))
                binding.channelMeta.setTextColor(ThemeColors.get(ctx, R.color.dark_secondary))
            } else {
                binding.channelName.setTextColor(ThemeColors.get(ctx, R.color.white))
                binding.channelMeta.setTextColor(ThemeColors.get(ctx, R.color.gray_500))
            }
        }

        fun bind(channel: ChannelEntity) {
            binding.channelName.text = channel.channel_name
            binding.channelLogo.loadLogo(channel.channel_icon)

            val epgTitle = epgProgramTitles[channel.channel_id]
            // A missing or blank title falls back to the no-program string.
            binding.channelMeta.text = if (!epgTitle.isNullOrBlank()) epgTitle else binding.root.context.getString(R.string.no_program_info)

            val isSelected = channel.id == selectedChannelId
            binding.root.isActivated = isSelected
            // Uses the view's current focus, so a focused row rebound after a state change keeps
            // its focused colors.
            updateColors(binding.root.isFocused, isSelected)

            // Playing border: highlight currently-playing channel
            val isPlaying = channel.id == playingChannelId
            binding.playingBorder.visibility = if (isPlaying) View.VISIBLE else View.GONE

            // The live indicator marks favorites, looked up by the `channel_id` string.
            val isFavorite = channel.channel_id in favoriteChannelIds
            binding.liveIndicator.visibility = if (isFavorite) View.VISIBLE else View.GONE
        }
    }
}
