package com.lornerel.tv.ui.livetv

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

/**
 * Gestionnaire de touches clavier pour LiveTV fullscreen.
 */
private class LiveTvKeyHandler(
    private val navigateToNextChannel: () -> Unit,
    private val navigateToPreviousChannel: () -> Unit,
    private val vm: LiveTvViewModel,
    private val channelsFocus: FocusRequester,
    epgGridOpenState: MutableState<Boolean>,
    fullScreenState: MutableState<Boolean>,
    audioMenuOpenState: MutableState<Boolean>,
    detailedInfoOpenState: MutableState<Boolean>,
    showInfoState: MutableState<Boolean>,
) {
    /**
     * These delegates read and write the shared states, so changes made here reach everyone
     * observing them.
     */
    private var epgGridOpen by epgGridOpenState
    private var fullScreen by fullScreenState
    private var audioMenuOpen by audioMenuOpenState
    private var detailedInfoOpen by detailedInfoOpenState
    private var showInfo by showInfoState

    operator fun invoke(it: KeyEvent): Boolean {
        // While the EPG grid is open, no key is handled; returning false leaves the event
        // unconsumed.
        if (epgGridOpen) return false
        // Only KeyDown is handled, so each press acts once and KeyUp falls through.
        return if (it.type == KeyEventType.KeyDown) {
            when (it.key) {
                // Up and Down change channel only in fullscreen and only while the audio menu is
                // closed.
                Key.DirectionUp -> {
                    if (fullScreen && !audioMenuOpen) {
                        navigateToNextChannel()
                        true
                    } else false
                }
                Key.DirectionDown -> {
                    if (fullScreen && !audioMenuOpen) {
                        navigateToPreviousChannel()
                        true
                    } else false
                }
                Key.DirectionLeft -> {
                    if (fullScreen && !audioMenuOpen) {
                        // Left steps back one level: detailed info goes back to the banner, and
                        // the banner or plain video opens the EPG grid for the current category.
                        when {
                            detailedInfoOpen -> {
                                detailedInfoOpen = false
                                showInfo = true
                            }
                            showInfo -> {
                                showInfo = false
                                epgGridOpen = true
                                vm.fetchEpgGridForCurrentCategory()
                            }
                            else -> {
                                epgGridOpen = true
                                vm.fetchEpgGridForCurrentCategory()
                            }
                        }
                        true
                    } else false
                }
                Key.DirectionRight -> {
                    if (fullScreen && !audioMenuOpen) {
                        // Right opens the banner first, then the detailed panel; once both are
                        // open the key is still consumed.
                        when {
                            !showInfo -> showInfo = true
                            !detailedInfoOpen -> detailedInfoOpen = true
                        }
                        true
                    } else false
                }
                // Leaving fullscreen also closes both info overlays and sends focus back to the
                // channel list.
                Key.Enter, Key.DirectionCenter -> {
                    if (fullScreen) {
                        fullScreen = false
                        showInfo = false
                        detailedInfoOpen = false
                        channelsFocus.requestFocus()
                        true
                    } else false
                }
                // Menu or Space toggles the audio menu, whether in fullscreen or not.
                Key.Menu, Key.Spacebar -> {
                    if (!epgGridOpen) {
                        audioMenuOpen = !audioMenuOpen
                        true
                    } else false
                }
                else -> false
            }
        } else false
    }
}
