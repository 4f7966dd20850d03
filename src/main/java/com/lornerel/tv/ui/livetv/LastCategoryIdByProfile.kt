/*
 * Forwards the stored last selected category id, reading the Kids or the non-Kids value depending
 * on the profile.
 */
package com.lornerel.tv.ui.livetv

import com.lornerel.tv.profile.ViewerProfile
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private suspend fun LiveTvViewModel.lastCategoryIdByProfile(collector: FlowCollector<Any?>, value: Any?) {
    val profile = value as ViewerProfile
    collector.emitAll(prefs.getLastCategoryIdFlow(isKids = profile == ViewerProfile.Kids))
}
