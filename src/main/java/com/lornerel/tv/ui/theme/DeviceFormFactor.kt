package com.lornerel.tv.ui.theme

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Utility to detect the current device form factor at runtime.
 * Uses screen dimensions and device features to determine the type.
 */
object DeviceFormFactor {

    /**
     * Detect the current device form factor based on screen size and features.
     */
    fun detect(context: Context): FormFactor {
        // Check if it's a TV (based on system features and UI mode)
        if (isTvDevice(context)) {
            // TV is checked before the size test, so a large TV screen never falls through to
            // TABLET.
            return FormFactor.TV
        }

        // Check screen size to differentiate phone vs tablet
        val screenSizeInInches = getScreenDiagonalInches(context)

        return when {
            // Example: 1080x2400 px at 400 dpi gives 2.7 by 6.0 inches, a diagonal of about 6.58,
            // so PHONE. Exactly 7.0 counts as TABLET.
            screenSizeInInches >= 7.0 -> FormFactor.TABLET // 7" and above = Tablet
            else -> FormFactor.PHONE // Under 7" = Phone
        }
    }

    /**
     * Check if the device is a TV based on system features.
     */
    fun isTvDevice(context: Context): Boolean {
        val packageManager = context.packageManager

        // Check for Android TV / Leanback feature
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
            return true
        }

        // Check for television feature
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)) {
            return true
        }

        // Check UI mode type for TV
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager
        if (uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true
        }

        // Check if touchscreen feature is absent (TVs typically lack touchscreens)
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
            // Any device without a touchscreen is reported as TV, whatever its screen size.
            return true
        }

        return false
    }

    /**
     * Check if device has touchscreen capability.
     */
    fun hasTouchscreen(context: Context): Boolean {
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
    }

    /**
     * Calculate screen diagonal size in inches.
     */
    private fun getScreenDiagonalInches(context: Context): Double {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // These bounds cover the current window rather than the whole display, so split-screen
            // or windowed mode gives a smaller diagonal. WindowMetrics carries no dpi, so xdpi and
            // ydpi come from resources.
            val bounds = windowManager.currentWindowMetrics.bounds
            displayMetrics.widthPixels = bounds.width()
            displayMetrics.heightPixels = bounds.height()
            displayMetrics.xdpi = context.resources.displayMetrics.xdpi
            displayMetrics.ydpi = context.resources.displayMetrics.ydpi
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(displayMetrics)
        }

        val widthInches = displayMetrics.widthPixels.toDouble() / displayMetrics.xdpi
        val heightInches = displayMetrics.heightPixels.toDouble() / displayMetrics.ydpi

        return sqrt(widthInches.pow(2) + heightInches.pow(2))
    }

    /**
     * Get recommended grid columns based on form factor and orientation.
     */
    fun getGridColumns(formFactor: FormFactor, isLandscape: Boolean = false): Int {
        // Landscape adds one column for every form factor. The when is exhaustive, so a new
        // FormFactor needs a branch here.
        return when (formFactor) {
            FormFactor.TV -> if (isLandscape) 5 else 4
            FormFactor.TABLET -> if (isLandscape) 4 else 3
            FormFactor.PHONE -> if (isLandscape) 3 else 2
        }
    }

    /**
     * Check if the device should use DPAD navigation.
     */
    fun usesDpadNavigation(formFactor: FormFactor): Boolean {
        return formFactor == FormFactor.TV
    }

    /**
     * Check if the device should use touch navigation.
     */
    fun usesTouchNavigation(formFactor: FormFactor): Boolean {
        // Always the opposite of usesDpadNavigation, so exactly one of the two holds.
        return formFactor != FormFactor.TV
    }
}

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
