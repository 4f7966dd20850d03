/*
 * Runs a one-time library sync for a set-top box and publishes its progress as one StateFlow of
 * SyncState. startIfNeeded skips the sync when categories are already stored, otherwise hands off
 * to run, which streams SyncManager progress text into the state and records success in the status
 * store. Every update replaces the whole SyncState, so no earlier error or status carries over.
 */
package com.lornerel.tv.ui.sync

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornerel.data.db.AppDatabase
import com.lornerel.data.sync.SyncManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

data class SyncState(
    val running: Boolean = false,
    val status: String? = null,
    val error: String? = null,
    val done: Boolean = false
)

class SyncViewModel(
    private val db: AppDatabase,
    private val sync: SyncManager,
    private val syncStatus: SyncStatusStore
) : ViewModel() {
    private val _ui = MutableStateFlow(SyncState())
    val ui: StateFlow<SyncState> = _ui

    fun startIfNeeded(stbCode: String, stbIdentifier: String, stbModel: String) {
        // Being done blocks only this entry point; run checks just running, so it can start again
        // after done or a failure.
        if (_ui.value.running || _ui.value.done) return
        viewModelScope.launch {
            // Any stored category row counts as an earlier sync; zero rows triggers a full one.
            if (db.categoryDao().count() > 0) {
                _ui.value = SyncState(done = true, status = "Up to date", running = false)
            } else {
                run(stbCode, stbIdentifier, stbModel)
            }
        }
    }

    fun run(stbCode: String, stbIdentifier: String, stbModel: String) {
        if (_ui.value.running) return
        viewModelScope.launch {
            _ui.value = SyncState(running = true, status = "Syncing your library...")
            val result = sync.runFullSync(stbCode, stbIdentifier, stbModel) { progress ->
                _ui.value = SyncState(running = true, status = progress)
            }
            // On failure done stays false, so a later startIfNeeded call syncs again.
            result.onSuccess {
                syncStatus.markSynced()
                _ui.value = SyncState(done = true, status = "All set!", running = false)
            }.onFailure { error ->
                _ui.value = SyncState(error = error.message ?: "Unknown error", status = "Sync failed", running = false)
            }
        }
    }

    companion object {
        private const val TAG = "SyncViewModel"
    }
}
