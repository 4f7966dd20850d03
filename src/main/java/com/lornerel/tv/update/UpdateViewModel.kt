package com.lornerel.tv.update

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornerel.data.remote.dto.UpdateInfo
import com.lornerel.tv.dismissNoUpdateAfterDelay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * State of the in-app update: the check at start and from Settings, the update dialog with its
 * download and install, and the short message shown when a manual check finds nothing.
 */
class UpdateViewModel(
    private val updateRepository: UpdateRepository,
    private val appUpdateManager: AppUpdateManager,
) : ViewModel() {

    private val _updateInfo = MutableStateFlow<UpdateInfo?>(null)
    val updateInfo: StateFlow<UpdateInfo?> = _updateInfo

    private val _showUpdateDialog = MutableStateFlow(false)
    val showUpdateDialog: StateFlow<Boolean> = _showUpdateDialog

    val downloadState: StateFlow<AppUpdateManager.DownloadState> = appUpdateManager.downloadState

    private val _showNoUpdateMessage = MutableStateFlow(false)
    val showNoUpdateMessage: StateFlow<Boolean> = _showNoUpdateMessage

    /**
     * A manual check always asks the proxy and says so when there is nothing new; the automatic
     * one at start keeps to the repository's interval and ignored version and stays silent.
     */
    fun checkForUpdate(showDialogIfAvailable: Boolean, isManualCheck: Boolean) {
        viewModelScope.launch {
            updateRepository.checkForUpdate(force = isManualCheck).onSuccess { info ->
                _updateInfo.value = info
                if (info != null) {
                    _showUpdateDialog.value = showDialogIfAvailable
                } else if (isManualCheck) {
                    _showNoUpdateMessage.value = true
                }
            }
        }
    }

    fun downloadUpdate() {
        val info = _updateInfo.value ?: return
        viewModelScope.launch {
            updateRepository.markDownloading(info.versionCode)
            appUpdateManager.downloadUpdate(info)
        }
    }

    /** Starts the installer once the package is downloaded; before that there is nothing to install. */
    fun installUpdate() {
        val state = downloadState.value
        if (state is AppUpdateManager.DownloadState.Downloaded) {
            appUpdateManager.installUpdate(state.file)
        }
    }

    /** Closes the dialog; the next automatic check may offer the version again. */
    fun laterUpdate() {
        _showUpdateDialog.value = false
    }

    /** Closes the dialog and stops automatic checks from offering this version again. */
    fun ignoreThisVersion() {
        _updateInfo.value?.let { updateRepository.ignoreVersion(it.latestVersion) }
        _showUpdateDialog.value = false
    }

    fun dismissUpdateDialog() {
        _showUpdateDialog.value = false
    }

    /** Called once the no-update message is on screen: it goes away by itself after a while. */
    fun showNoUpdateAcknowledged() {
        viewModelScope.launch { dismissNoUpdateAfterDelay(this@UpdateViewModel) }
    }

    fun dismissNoUpdateMessage() {
        _showNoUpdateMessage.value = false
    }
}
