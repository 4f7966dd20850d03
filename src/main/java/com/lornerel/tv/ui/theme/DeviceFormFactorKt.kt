package com.lornerel.tv.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext

/**
 * CompositionLocal for accessing the current form factor.
 * Defaults to TV.
 */
val LocalFormFactor = staticCompositionLocalOf { FormFactor.TV }

/**
 * Composable function to remember and get the current form factor.
 */
@Composable
fun rememberFormFactor(): FormFactor {
    val context = LocalContext.current
    // No keys are given, so detection runs once for the life of this composition. A later resize
    // or configuration change that keeps the composition does not re-detect.
    return remember { DeviceFormFactor.detect(context) }
}

/**
 * Extension to check if current form factor is TV.
 */
fun FormFactor.isTv(): Boolean = this == FormFactor.TV

/**
 * Extension to check if current form factor is Tablet.
 */
fun FormFactor.isTablet(): Boolean = this == FormFactor.TABLET

/**
 * Extension to check if current form factor is Phone.
 */
fun FormFactor.isPhone(): Boolean = this == FormFactor.PHONE

/**
 * Extension to check if device is mobile (phone or tablet).
 */
fun FormFactor.isMobile(): Boolean = this == FormFactor.PHONE || this == FormFactor.TABLET
