/*
 * Keeps the activation screen's state in one StateFlow and sends activation requests through the
 * repository. init stores the device id and model, and onCodeChange stores the typed code and
 * clears any error. activate and activateSilently check their input, then in viewModelScope set
 * loading, call repo.activate and write success or failure back into the state. init must run
 * first, because a blank device id makes both activation calls stop with an error.
 */
package com.lornerel.tv.ui.activation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornerel.tv.auth.ActivateRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class ActivationViewModel(private val repo: ActivateRepository) : ViewModel() {

    private val _ui = MutableStateFlow(ActivationState())
    val ui: StateFlow<ActivationState> = _ui

    fun init(deviceId: String, model: String) {
        _ui.value = _ui.value.copy(deviceId = deviceId, model = model)
    }

    fun onCodeChange(value: String) {
        _ui.value = _ui.value.copy(code = value, error = null)
    }

    /**
     * Blank checks stop the request before any coroutine starts; for example, a code of "   " only
     * sets the error.
     */
    fun activate(queryId: String? = null) {
        val s = _ui.value
        if (s.code.isBlank()) {
            _ui.value = s.copy(error = "Enter activation code")
            return
        }
        if (s.deviceId.isBlank()) {
            _ui.value = s.copy(error = "Device ID not available")
            return
        }
        viewModelScope.launch {
            // The loading state is copied from the snapshot s taken before launch.
            _ui.value = s.copy(loading = true, error = null)
            val result = repo.activate(
                code = s.code.trim(),
                deviceID = s.deviceId.trim(),
                model = s.model.trim().ifBlank { "AndroidTV" },
                queryId = queryId,
            )
            // Results copy the current value, not s, so changes made while loading are kept.
            result.onSuccess { resp ->
                _ui.value = _ui.value.copy(loading = false, activated = true, activatedMessage = resp.statusMessage ?: "Activated")
            }.onFailure { t ->
                _ui.value = _ui.value.copy(loading = false, error = t.message ?: "Activation failed", activated = false)
            }
        }
    }
    
    /**
     * Activates using a previously saved code instead of the entered one.
     */
    fun activateSilently(savedCode: String, queryId: String? = null) {
        val s = _ui.value
        if (s.deviceId.isBlank()) {
            // Unlike activate, this also resets loading and activated, so a silent attempt always
            // leaves a settled state.
            _ui.value = s.copy(loading = false, error = "Device ID not available", activated = false)
            return
        }
        viewModelScope.launch {
            // Clearing activatedMessage hides a message left over from an earlier success while
            // this attempt runs.
            _ui.value = s.copy(loading = true, error = null, activatedMessage = null)
            val result = repo.activate(
                code = savedCode.trim(),
                deviceID = s.deviceId.trim(),
                model = s.model.ifBlank { "AndroidTV" },
                queryId = queryId,
            )
            result.onSuccess { resp ->
                _ui.value = _ui.value.copy(loading = false, activated = true, activatedMessage = resp.statusMessage ?: "Activated")
            }.onFailure { t ->
                _ui.value = _ui.value.copy(loading = false, error = t.message ?: "Activation required", activated = false)
            }
        }
    }
}
