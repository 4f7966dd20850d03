/*
 * Extension functions on LiveTvFragment that push a LiveTvState snapshot into the fragment's
 * adapters and views, and open a chosen channel in fullscreen. renderState redraws everything from
 * the state: the category list, the channel list or search results, the empty message, the
 * now-playing EPG panel, the EPG grid and the loading spinner. It shares the isCategoryChanging
 * flag with the fragment, and clears it once the channel list has settled after a category switch.
 * playTargetChannel looks up targetChannelId, plays that channel, updates the view model and then
 * enters fullscreen.
 */
package com.lornerel.tv.ui.livetv

import android.view.View

import com.lornerel.tv.AppContainer
import com.lornerel.tv.R
import com.lornerel.tv.util.gone
import com.lornerel.tv.util.visible

import java.util.Date

internal fun LiveTvFragment.renderState(state: LiveTvState) {
        categoryAdapter.submitList(state.categories)
        categoryAdapter.setCategoryCounts(state.categoryCounts)
        state.selectedCategory?.let {
            categoryAdapter.setSelectedCategory(it.category_id)
            // Records the highlighted category on the fragment so later code can compare against
            // it.
            previousSelectedCategoryId = it.category_id
        }

        // This is false when there is no current channel, when its channel_id is null, or when the
        // id is not a favorite, because only an actual true equals true.
        val isCurrentFavorite = state.currentChannel?.channel_id?.let(state.favoriteChannelIds::contains) == true
        binding.btnFavoritesToggle.setImageResource(
            if (isCurrentFavorite) R.drawable.ic_favorite_filled else R.drawable.ic_favorite_border
        )

        // A query made only of whitespace counts as blank, so the category's channels stay on
        // screen.
        val channelsToShow = if (state.searchQuery.isNotBlank()) state.searchResults else state.channels
        channelAdapter.submitList(channelsToShow) {
            // After a category switch, focus the playing channel (or the first one) once the list is in place
            if (isCategoryChanging && !viewModel.state.value.isLoading) {
                if (channelsToShow.isNotEmpty()) {
                    val currentId = viewModel.state.value.currentChannel?.id
                    // If the playing channel is not in the list, indexOfFirst gives -1, which is
                    // raised to 0 so the first row gets focus.
                    val targetIndex = channelsToShow.indexOfFirst { it.id == currentId }.coerceAtLeast(0)
                    channelAdapter.scrollToAndFocus(targetIndex)
                    // The flag is cleared on a later pass of the message queue, so it stays set
                    // until after the scroll and focus request.
                    binding.channelList.post { isCategoryChanging = false }
                } else {
                    // There is nothing to focus, so the switch ends at once.
                    isCategoryChanging = false
                }
            }
        }
        channelAdapter.setFavoriteChannelIds(state.favoriteChannelIds)
        channelAdapter.setEpgProgramTitles(state.channelEpgTitles)
        state.currentChannel?.let {
            channelAdapter.setSelectedChannel(it.id)
            channelAdapter.setPlayingChannel(it.id)
        }

        binding.channelCount.text = getString(R.string.parenthesized_count, channelsToShow.size)

        // While loading, an empty list is not reported as empty. When it is empty, the message is
        // chosen in this order: search first, then favorites, then the general text.
        if (channelsToShow.isEmpty() && !state.isLoading) {
            binding.channelList.gone()
            binding.emptyChannelsText.text = when {
                state.searchQuery.isNotBlank() -> getString(R.string.search_no_results)
                state.showFavoritesOnly -> getString(R.string.no_favorites)
                else -> getString(R.string.live_tv_no_channels)
            }
            binding.emptyChannelsText.visible()
        } else {
            binding.channelList.visible()
            binding.emptyChannelsText.gone()
        }

        state.currentChannel?.let { channel ->
            binding.playerChannelName.text = channel.channel_name
            updateNoChannelState(false)

            val currentProgram = state.currentProgram
            if (currentProgram != null) {
                binding.noEpgText.gone()
                binding.programTitle.visible()
                binding.programTitle.text = currentProgram.title
                binding.programTime.visible()
                binding.programTime.text = getString(
                    R.string.time_range,
                    timeFormat.format(Date(currentProgram.start_time * 1000)),
                    timeFormat.format(Date(currentProgram.end_time * 1000))
                )

                // Current time in seconds, to match the EPG times.
                val now = System.currentTimeMillis() / 1000
                val totalDuration = currentProgram.end_time - currentProgram.start_time
                val elapsed = now - currentProgram.start_time
                // Example: a show runs from 1000 to 4600 (3600 s) and now is 1900, so elapsed is
                // 900 and 900*100/3600 = 25. Before the start the value is clamped to 0 and after
                // the end to 100. A zero or negative duration shows 0.
                val progressPercent = if (totalDuration > 0) {
                    ((elapsed * 100) / totalDuration).toInt().coerceIn(0, 100)
                } else 0

                binding.progressContainer.visible()
                binding.programProgress.progress = progressPercent
                binding.progressPercent.text = getString(R.string.progress_percent_format, progressPercent)
                binding.programProgressBar.progress = progressPercent
                binding.programElapsedTime.text = formatDuration(elapsed)
                binding.programTotalTime.text = formatDuration(totalDuration)

                binding.programDescription.visible()
                binding.programDescription.text = currentProgram.description ?: ""

                val upcomingPrograms = state.upcomingPrograms
                if (upcomingPrograms.isNotEmpty()) {
                    upcomingProgramAdapter.submitList(upcomingPrograms)
                    binding.upcomingProgramsList.visible()
                } else {
                    binding.upcomingProgramsList.gone()
                }

                // The fullscreen banner is refreshed only when it is already showing, so new
                // program data does not pop it open.
                if (isFullscreen && binding.fullscreenChannelBanner.channelInfoBanner.visibility == View.VISIBLE) {
                    showFullscreenBanner()
                }
            } else {
                binding.noEpgText.visible()
                binding.programTitle.gone()
                binding.programTime.gone()
                binding.progressContainer.gone()
                binding.programDescription.gone()
                binding.upcomingProgramsList.gone()
            }
        } ?: run {
            // With no current channel, the player area collapses.
            updateNoChannelState(shouldCollapse = true)
        }

        // The grid is redrawn only when there is data and it is visible, and not at all while
        // epgCanvasGrid is null.
        if (state.epgGridData.isNotEmpty() && isEpgGridVisible) {
            epgCanvasGrid?.showEPG(state.epgGridData, state.currentChannel?.channel_id)
        }

        if (state.isLoading) {
            binding.loadingProgress.visible()
        } else {
            binding.loadingProgress.gone()
        }
}

internal suspend fun LiveTvFragment.playTargetChannel(appContainer: AppContainer) {
        // If no channel has that id, nothing happens and fullscreen is not entered.
        appContainer.liveTvRepository.getChannelById(targetChannelId)?.let { channel ->
            playChannel(channel)
            viewModel.selectChannel(channel)
            viewModel.setCurrentChannelFromSharedPlayer(channel)
            // Fullscreen is posted to the root view's queue, so it runs after the play and
            // selection calls return.
            binding.root.post {
                enterFullscreen()
            }
        }
}
