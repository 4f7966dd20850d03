/*
 * Lists upcoming programs as rows showing a start time and a title, and can report a clicked
 * program to an optional callback. Items arrive through submitList and are diffed by id and
 * equality. A single HH:mm formatter, built once per adapter, formats every row's start time.
 */
package com.lornerel.tv.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lornerel.data.model.ProgramEntity
import com.lornerel.tv.databinding.ItemUpcomingProgramBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class UpcomingProgramAdapter(
    private val onProgramClick: ((ProgramEntity) -> Unit)? = null
) : ListAdapter<ProgramEntity, UpcomingProgramAdapter.ViewHolder>(ProgramDiffCallback()) {

    /**
     * Formats in the device's default locale and time zone and shows no date, so programs on
     * different days can display the same time.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemUpcomingProgramBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemUpcomingProgramBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            // Without a callback, clicks do nothing; the position is looked up at click time and
            // ignored when it is NO_POSITION.
            binding.root.setOnClickListener {
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onProgramClick?.invoke(getItem(position))
                }
            }
        }

        fun bind(program: ProgramEntity) {
            // start_time is treated as seconds since the epoch; 3600 becomes 3,600,000 ms, shown
            // as "01:00" when the default time zone is UTC.
            val startTime = timeFormat.format(Date(program.start_time * 1000))
            binding.programTime.text = startTime
            binding.programTitle.text = program.title
        }
    }

    private class ProgramDiffCallback : DiffUtil.ItemCallback<ProgramEntity>() {
        override fun areItemsTheSame(oldItem: ProgramEntity, newItem: ProgramEntity) =
            oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: ProgramEntity, newItem: ProgramEntity) =
            oldItem == newItem
    }
}
