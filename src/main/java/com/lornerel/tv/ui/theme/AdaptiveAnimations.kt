package com.lornerel.tv.ui.theme

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable

/**
 * Helper object to provide adaptive animation specs based on UI configuration
 */
object AdaptiveAnimations {
    /**
     * Returns a spring animation spec that is disabled if animations are disabled in UI config
     */
    @Composable
    fun <T> springOrSnap(
        dampingRatio: Float = Spring.DampingRatioNoBouncy,
        stiffness: Float = Spring.StiffnessMedium
    ): FiniteAnimationSpec<T> {
        val uiSizing = LocalUiSizing.current
        // snap() jumps straight to the target value, so the change lands in one frame with no
        // spring frames on minimal or low-memory setups.
        return if (uiSizing.isMinimalUi || uiSizing.isLowMemory) {
            snap()
        } else {
            spring(
                dampingRatio = dampingRatio,
                stiffness = stiffness
            )
        }
    }

    /**
     * Returns a tween animation spec that is disabled if animations are disabled in UI config
     */
    @Composable
    fun <T> tweenOrSnap(
        durationMillis: Int = 300,
        delayMillis: Int = 0
    ): FiniteAnimationSpec<T> {
        val uiSizing = LocalUiSizing.current
        // Same condition as springOrSnap and shouldDisableAnimations. Change all four helpers
        // together so they agree.
        return if (uiSizing.isMinimalUi || uiSizing.isLowMemory) {
            snap()
        } else {
            tween(
                durationMillis = durationMillis,
                delayMillis = delayMillis
            )
        }
    }

    /**
     * Returns a fast tween animation spec that is disabled if animations are disabled in UI config
     */
    @Composable
    fun <T> fastTweenOrSnap(): FiniteAnimationSpec<T> {
        val uiSizing = LocalUiSizing.current
        return if (uiSizing.isMinimalUi || uiSizing.isLowMemory) {
            snap()
        } else {
            // 150 ms is half the 300 ms tweenOrSnap default.
            tween(
                durationMillis = 150
            )
        }
    }

    /**
     * Returns true if animations should be disabled based on UI config
     */
    @Composable
    fun shouldDisableAnimations(): Boolean {
        val uiSizing = LocalUiSizing.current
        // Lets callers skip non-spec effects under the same rule the spec helpers use.
        return uiSizing.isMinimalUi || uiSizing.isLowMemory
    }
}
