/*
 * Maps the viewer profile to the name "Kids" or "Me" and forwards the stored live TV category
 * order for that profile.
 */
package com.lornerel.tv.ui.livetv

import com.lornerel.data.model.ContentType
import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private suspend fun LiveTvViewModel.categoryOrdersByProfile(collector: FlowCollector<Any?>, value: Any?) {
    val profile = value as ViewerProfile
    val profileName = if (profile == ViewerProfile.Kids) "Kids" else "Me"
    collector.emitAll(categoryOrderRepo.observeOrders(profileName, ContentType.LIVE_TV))
}
