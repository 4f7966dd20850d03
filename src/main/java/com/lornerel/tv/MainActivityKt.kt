package com.lornerel.tv

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.work.WorkInfo
import com.lornerel.data.model.ChannelEntity
import com.lornerel.data.model.MovieEntity
import com.lornerel.data.model.SeriesEntity
import com.lornerel.data.remote.dto.UpdateInfo
import com.lornerel.tv.security.ActivationInfo
import com.lornerel.tv.ui.home.HomeDashboardState
import com.lornerel.tv.ui.sync.SyncState
import com.lornerel.tv.update.AppUpdateManager

// Small state read and write helpers that the main TV app composable uses for its delegated
// UI state, such as activation, navigation, search selections, update status and sync state.
private fun readActivationInfo(state: MutableState<ActivationInfo>) = state.value
/**
 * Each write replaces the held value. A composable that reads it through a reader here is
 * recomposed after a later write.
 */
private fun writeActivationInfo(state: MutableState<ActivationInfo>, info: ActivationInfo) {
    state.value = info
}

private fun readDestination(state: MutableState<AppDestination>) = state.value
private fun writeDestination(state: MutableState<AppDestination>, destination: AppDestination) {
    state.value = destination
}

private fun readLiveTvStartFullScreen(state: MutableState<Boolean>) = state.value
private fun writeLiveTvStartFullScreen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readBootstrapStarted(state: MutableState<Boolean>) = state.value
private fun writeBootstrapStarted(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readActivationDeviceId(state: MutableState<String>) = state.value
private fun writeActivationDeviceId(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Null passes through unchanged in both directions, so writing null is how a search selection is
 * cleared.
 */
private fun readSearchSelectedChannel(state: MutableState<ChannelEntity?>) = state.value
private fun writeSearchSelectedChannel(state: MutableState<ChannelEntity?>, value: ChannelEntity?) {
    state.value = value
}

private fun readSearchSelectedMovie(state: MutableState<MovieEntity?>) = state.value
private fun writeSearchSelectedMovie(state: MutableState<MovieEntity?>, value: MovieEntity?) {
    state.value = value
}

private fun readSearchSelectedSeries(state: MutableState<SeriesEntity?>) = state.value
private fun writeSearchSelectedSeries(state: MutableState<SeriesEntity?>, value: SeriesEntity?) {
    state.value = value
}

/**
 * These readers take read-only State and have no matching writer, so update status cannot be
 * changed through this file.
 */
private fun readUpdateInfo(state: State<UpdateInfo?>) = state.value
private fun readShowUpdateDialog(state: State<Boolean>) = state.value
private fun readUpdateDownloadState(state: State<AppUpdateManager.DownloadState>) = state.value
private fun readShowNoUpdateMessage(state: State<Boolean>) = state.value

private fun readSelectedProfile(state: MutableState<String>) = state.value
private fun writeSelectedProfile(state: MutableState<String>, value: String) {
    state.value = value
}
private fun readKidsModeEnabled(state: State<Boolean>) = state.value

private fun readHomeState(state: State<HomeDashboardState>) = state.value

private fun readSyncState(state: State<SyncState>) = state.value

/**
 * An empty list comes back as is. Nothing here picks an entry, so callers must handle no WorkInfo
 * being present.
 */
private fun readSyncWorkInfo(state: State<List<WorkInfo>>) = state.value
