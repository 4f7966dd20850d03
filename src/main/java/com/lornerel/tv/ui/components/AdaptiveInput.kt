/*
 * Provides Compose input helpers that change behavior with the form factor read from
 * LocalFormFactor. On TV, elements become focusable and run their click action on a key-down of
 * Enter or D-pad center. On other form factors, elements get a minimum size from
 * LocalUiSizing.minTouchTarget and ordinary click handling. adaptiveClickable and
 * adaptiveInteraction are modifier factories built with composed, so each call site can read
 * composition locals and remember its key handler. AdaptiveClickableBox does similar work as a
 * composable that wraps a Box, and handleDpadNavigation routes direction, select and back keys to
 * optional callbacks on TV only.
 */
package com.lornerel.tv.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import com.lornerel.tv.ui.theme.FormFactor
import com.lornerel.tv.ui.theme.LocalFormFactor
import com.lornerel.tv.ui.theme.LocalUiSizing

/**
 * Utility functions for handling both touch and TV input modes
 */

/**
 * Adds click handling that works for both touch and D-pad
 */
fun Modifier.adaptiveClickable(
    enabled: Boolean = true,
    onClick: () -> Unit
): Modifier = composed {
    // composed runs this block in composition for each element, which is what allows reading these
    // locals and calling remember below; formFactor picks the branch and uiSizing supplies the
    // minimum touch size.
    val formFactor = LocalFormFactor.current
    val uiSizing = LocalUiSizing.current

    when (formFactor) {
        FormFactor.TV -> {
            // Only KeyDown triggers onClick, so one press fires once rather than again on key-up.
            // Returning true consumes the event, while any other key returns false and stays
            // available to other handlers. The handler is rebuilt whenever enabled or onClick
            // changes.
            this
                .focusable(enabled = enabled)
                .onKeyEvent(remember(enabled, onClick) {
                    { keyEvent: KeyEvent ->
                        if (enabled && keyEvent.type == KeyEventType.KeyDown &&
                            (keyEvent.key == Key.Enter || keyEvent.key == Key.DirectionCenter)
                        ) {
                            onClick()
                            true
                        } else false
                    }
                })
        }

        else -> {
            // defaultMinSize only enlarges content smaller than minTouchTarget: with a minimum of
            // 48, a 30-wide icon is measured at 48 and a 100-wide row is unchanged. indication =
            // null removes the ripple or press highlight.
            this
                .defaultMinSize(
                    minWidth = uiSizing.minTouchTarget,
                    minHeight = uiSizing.minTouchTarget
                )
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onClick() },
                    enabled = enabled
                )
        }
    }
}

/**
 * Adds click handling with proper focus management for TV
 * and large touch targets for mobile
 */
fun Modifier.adaptiveInteraction(
    enabled: Boolean = true,
    focusRequester: FocusRequester? = null,
    onFocusChanged: ((Boolean) -> Unit)? = null,
    onClick: () -> Unit
): Modifier = composed {
    val formFactor = LocalFormFactor.current
    val uiSizing = LocalUiSizing.current

    // Optional focus modifiers are appended here, ahead of focusable, so they attach to the focus
    // target that focusable adds further down the chain.
    var modifier = this

    // Apply focusRequester if provided
    focusRequester?.let { fr ->
        modifier = modifier.focusRequester(fr)
    }

    // Apply onFocusChanged if provided
    onFocusChanged?.let { callback ->
        modifier = modifier.onFocusChanged { focusState ->
            callback(focusState.isFocused)
        }
    }

    when (formFactor) {
        FormFactor.TV -> {
            modifier
                .focusable(enabled = enabled)
                .onKeyEvent(remember(enabled, onClick) {
                    { keyEvent: KeyEvent ->
                        if (enabled && keyEvent.type == KeyEventType.KeyDown &&
                            (keyEvent.key == Key.Enter || keyEvent.key == Key.DirectionCenter)
                        ) {
                            onClick()
                            true
                        } else false
                    }
                })
        }

        else -> {
            // Unlike adaptiveClickable, the non-TV path also adds focusable, so an attached
            // keyboard can move focus here and onFocusChanged still reports it.
            modifier
                .defaultMinSize(
                    minWidth = uiSizing.minTouchTarget,
                    minHeight = uiSizing.minTouchTarget
                )
                .focusable(enabled = enabled)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onClick() },
                    enabled = enabled
                )
        }
    }
}

/**
 * Adaptive clickable box that provides proper input handling for all device types
 */
@Composable
fun AdaptiveClickableBox(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    focusRequester: FocusRequester? = null,
    onFocusChanged: ((Boolean) -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit
) {
    // As a plain composable, this reads the locals directly; its TV key handler is not remembered,
    // so a new lambda is created on every recomposition.
    val formFactor = LocalFormFactor.current
    val uiSizing = LocalUiSizing.current

    // Build modifier based on form factor
    val inputModifier = when (formFactor) {
        // The input chain starts from an empty Modifier and is joined after the caller's modifier
        // at the Box, so caller sizing and padding sit outside the focus and key handling.
        FormFactor.TV -> {
            var mod: Modifier = Modifier
            focusRequester?.let { fr -> mod = mod.focusRequester(fr) }
            onFocusChanged?.let { callback ->
                mod = mod.onFocusChanged { state -> callback(state.isFocused) }
            }
            mod
                .focusable(enabled = enabled)
                .onKeyEvent { keyEvent ->
                    if (enabled && keyEvent.type == KeyEventType.KeyDown) {
                        when (keyEvent.key) {
                            Key.Enter, Key.DirectionCenter -> {
                                onClick()
                                true
                            }

                            else -> false
                        }
                    } else false
                }
        }

        else -> {
            // The minimum size comes first, then the optional focus pieces, then clickable. With
            // no indication passed, clickable uses the default indication, so a press feedback is
            // shown here, unlike in the modifier helpers.
            var mod = Modifier
                .defaultMinSize(
                    minWidth = uiSizing.minTouchTarget,
                    minHeight = uiSizing.minTouchTarget
                )
            focusRequester?.let { fr -> mod = mod.focusRequester(fr) }
            onFocusChanged?.let { callback ->
                mod = mod.onFocusChanged { state -> callback(state.isFocused) }
            }
            mod.clickable(
                enabled = enabled,
                onClick = { onClick() }
            )
        }
    }

    // then() keeps the caller's modifier outermost, with the form-factor input handling applied
    // inside it.
    Box(
        modifier = modifier.then(inputModifier),
        content = content
    )
}

/**
 * Determines if focus indication should be shown based on current mode
 */
@Composable
fun shouldShowFocusIndicator(isFocused: Boolean): Boolean {
    // Only TV reports focus: isFocused = true yields true on TV and false on any other form
    // factor, whatever the focus state.
    val formFactor = LocalFormFactor.current

    return when (formFactor) {
        FormFactor.TV -> isFocused
        else -> false // Touch mode doesn't need focus indicators
    }
}

/**
 * Handles D-pad navigation for TV; other form factors are left unchanged
 */
fun Modifier.handleDpadNavigation(
    onUp: (() -> Unit)? = null,
    onDown: (() -> Unit)? = null,
    onLeft: (() -> Unit)? = null,
    onRight: (() -> Unit)? = null,
    onSelect: (() -> Unit)? = null,
    onBack: (() -> Unit)? = null
): Modifier = composed {
    val formFactor = LocalFormFactor.current

    when (formFactor) {
        FormFactor.TV -> {
            // The handler is remembered against all six callbacks, so it is rebuilt whenever any
            // of them changes identity.
            this.onKeyEvent(
                remember(onUp, onDown, onLeft, onRight, onSelect, onBack) {
                    { keyEvent: KeyEvent ->
                        if (keyEvent.type != KeyEventType.KeyDown) {
                            false
                        } else {
                            // Each key maps to its callback, which may be null. With only onBack
                            // supplied, DirectionUp resolves to null, and the event is left
                            // unconsumed for other handlers such as focus movement.
                            val action = when (keyEvent.key) {
                                Key.DirectionUp -> onUp
                                Key.DirectionDown -> onDown
                                Key.DirectionLeft -> onLeft
                                Key.DirectionRight -> onRight
                                Key.DirectionCenter, Key.Enter -> onSelect
                                Key.Back -> onBack
                                else -> null
                            }
                            // true is returned only when a callback actually ran.
                            if (action != null) {
                                action()
                                true
                            } else false
                        }
                    }
                }
            )
        }
        // Touch mode: No D-Pad handling needed
        else -> this
    }
}

/**
 * Provides appropriate touch target size for the current form factor
 */
fun Modifier.touchTargetSize(): Modifier = composed {
    // The minimum size is applied on every form factor, including TV, using whatever
    // minTouchTarget the current LocalUiSizing provides.
    val uiSizing = LocalUiSizing.current
    this.defaultMinSize(
        minWidth = uiSizing.minTouchTarget,
        minHeight = uiSizing.minTouchTarget
    )
}
