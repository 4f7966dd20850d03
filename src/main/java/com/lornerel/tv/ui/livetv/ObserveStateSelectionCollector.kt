/*
 * Lets a flow of initial selections be collected directly into the fragment, splitting each one
 * into its category and channel for the scroll call.
 */
package com.lornerel.tv.ui.livetv

import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards each emitted initial selection to [LiveTvFragment.scrollToInitialSelection].
 */
internal class ObserveStateSelectionCollector(
    private val fragment: LiveTvFragment,
) : FlowCollector<LiveTvViewModel.InitialSelection> {

    override suspend fun emit(selection: LiveTvViewModel.InitialSelection) {
        fragment.scrollToInitialSelection(selection.category, selection.channel)
    }
}
