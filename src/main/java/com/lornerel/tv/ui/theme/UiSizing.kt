/*
 * Builds a UiSizing from user settings, screen configuration, total device memory and the detected
 * form factor, and hands it down the composition tree. rememberUiSizing collects three settings
 * flows, derives orientation and compactness, adjusts the user's scale and font multipliers per
 * form factor, then builds the object. ProvideUiSizing installs that object, its form factor and
 * an adjusted Density for its content. UiSizing turns its stored inputs into per-form-factor
 * dimensions on every property read.
 */
package com.lornerel.tv.ui.theme

import android.app.ActivityManager
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.lornerel.data.SettingsPrefs

/**
 * UI Sizing с поддержкой FormFactor (TV / Tablet / Phone)
 */
data class UiSizing(
    val scale: Float,
    val fontScale: Float,
    val isCompact: Boolean,
    val formFactor: FormFactor = FormFactor.TV,
    val isLandscape: Boolean = true,
    val isMinimalUi: Boolean = false,
    val isLowMemory: Boolean = false
) {
    /**
     * Количество колонок в сетке в зависимости от FormFactor
     */
    val gridColumns: Int
        get() = DeviceFormFactor.getGridColumns(formFactor, isLandscape)
    
    /**
     * Использовать D-pad навигацию (TV)
     */
    val usesDpadNavigation: Boolean
        get() = DeviceFormFactor.usesDpadNavigation(formFactor)
    
    /**
     * Использовать touch навигацию (Phone/Tablet)
     */
    val usesTouchNavigation: Boolean
        get() = DeviceFormFactor.usesTouchNavigation(formFactor)
    
    /**
     * Является ли TV устройством
     */
    val isTv: Boolean
        get() = formFactor.isTv()
    
    /**
     * Является ли мобильным устройством
     */
    val isMobile: Boolean
        get() = formFactor.isMobile()
    
    // ===== Размеры которые адаптируются под FormFactor =====
    
    val cardWidth: Dp get() = when (formFactor) {
        // Card and poster sizes multiply a per-form-factor base by scale, which already includes
        // the form-factor factor. For example, a phone with uiScale 1 gets scale 0.7, so its card
        // width is 160 × 0.7 = 112dp.
        FormFactor.TV -> 280.dp * scale
        FormFactor.TABLET -> 200.dp * scale  // Компактнее
        FormFactor.PHONE -> 160.dp * scale   // Ещё компактнее
    }
    
    val cardHeight: Dp get() = when (formFactor) {
        FormFactor.TV -> 160.dp * scale
        FormFactor.TABLET -> 120.dp * scale
        FormFactor.PHONE -> 90.dp * scale
    }
    
    val posterWidth: Dp get() = when (formFactor) {
        FormFactor.TV -> 180.dp * scale
        FormFactor.TABLET -> 140.dp * scale
        FormFactor.PHONE -> 110.dp * scale
    }
    
    val posterHeight: Dp get() = when (formFactor) {
        FormFactor.TV -> 270.dp * scale
        FormFactor.TABLET -> 210.dp * scale
        FormFactor.PHONE -> 165.dp * scale
    }
    
    /**
     * Padding and spacing depend only on form factor and ignore scale, so the user's scale setting
     * does not change them.
     */
    val screenPadding: Dp get() = when (formFactor) {
        FormFactor.TV -> 48.dp
        FormFactor.TABLET -> 24.dp
        FormFactor.PHONE -> 16.dp
    }
    
    val itemSpacing: Dp get() = when (formFactor) {
        FormFactor.TV -> 16.dp
        FormFactor.TABLET -> 12.dp
        FormFactor.PHONE -> 8.dp
    }
    
    /**
     * Минимальный размер touch target
     */
    val minTouchTarget: Dp get() = if (usesTouchNavigation) 48.dp else 0.dp
    
    /**
     * Высота навигационной панели
     */
    val bottomNavHeight: Dp get() = if (isMobile) 80.dp else 0.dp
    
    /**
     * Motion is reduced when either flag is set, so a low-memory device reduces motion even if
     * minimal UI is off.
     */
    val shouldReduceMotion: Boolean get() = isMinimalUi || isLowMemory
}

/** Принудительно включает минимальный UI независимо от настройки */
private const val FORCE_MINIMAL_UI = true

/**
 * Content read outside ProvideUiSizing gets this TV landscape value at unit scale.
 */
private val DefaultUiSizing = UiSizing(1f, 1f, false, FormFactor.TV, true, isMinimalUi = false, isLowMemory = false)

val LocalUiSizing: ProvidableCompositionLocal<UiSizing> = staticCompositionLocalOf {
    DefaultUiSizing
}

/**
 * Converts totalMem bytes to MiB by integer division. For example, 2,147,483,648 bytes gives 2048,
 * which counts as low memory because the bound is inclusive.
 */
private fun isLowMemoryDevice(context: Context): Boolean {
    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val memInfo = ActivityManager.MemoryInfo()
    am.getMemoryInfo(memInfo)
    val totalMemMb = memInfo.totalMem / (1024 * 1024)
    return totalMemMb <= 2048L
}

@Composable
fun rememberUiSizing(): UiSizing {
    val context = LocalContext.current
    val settings = remember { SettingsPrefs(context) }
    // Until each flow emits, these initial values are used, so the first frame can be sized with
    // defaults and then recomposed.
    val uiScale by settings.uiScaleFlow.collectAsState(initial = 1f)
    val fontScale by settings.fontScaleFlow.collectAsState(initial = 1f)
    val systemMinimal by settings.minimalUiFlow.collectAsState(initial = false)
    // Remembered without keys, so the memory check runs once per composition of this call site.
    val isLowMemory = remember { isLowMemoryDevice(context) }
    val config = LocalConfiguration.current
    
    // Защита от нулевых значений
    val widthDp = config.screenWidthDp.takeIf { it != 0 } ?: 1280
    val heightDp = config.screenHeightDp.takeIf { it != 0 } ?: 720
    
    // minDp drives the compact test below. For example, 1280×720 gives minDp 720, which is not
    // compact unless the form factor is PHONE.
    val minDp = minOf(widthDp, heightDp)
    val maxDp = maxOf(widthDp, heightDp)

    // Определяем landscape/portrait
    val isLandscape = widthDp > heightDp
    
    // While FORCE_MINIMAL_UI is true, this is true whatever the setting or memory say.
    val isMinimalUi = FORCE_MINIMAL_UI || systemMinimal || isLowMemory

    // Определяем FormFactor
    val formFactor = remember {
        // Detected once and not re-run when the configuration changes.
        DeviceFormFactor.detect(context)
    }

    // formFactor and isLowMemory are not keys because each is remembered once. isMinimalUi follows
    // systemMinimal, which is a key.
    return remember(minDp, maxDp, uiScale, fontScale, isLandscape, systemMinimal) {
        // Phones are always compact; other form factors are compact only when the shorter side is
        // under 720dp.
        val compact = minDp < 720 || formFactor == FormFactor.PHONE
        
        // Пользовательские множители с поправкой на FormFactor
        val finalScale = when (formFactor) {
            // For example, a tablet with uiScale 1.2 gets a final scale of 0.85 × 1.2 = 1.02.
            FormFactor.TV -> uiScale
            FormFactor.TABLET -> 0.85f * uiScale
            FormFactor.PHONE -> 0.7f * uiScale
        }
        val finalFont = when (formFactor) {
            FormFactor.TV -> fontScale
            FormFactor.TABLET -> 0.95f * fontScale
            FormFactor.PHONE -> 0.9f * fontScale
        }

        UiSizing(
            scale = finalScale,
            fontScale = finalFont,
            isCompact = compact,
            formFactor = formFactor,
            isLandscape = isLandscape,
            isMinimalUi = isMinimalUi,
            isLowMemory = isLowMemory
        )
    }
}

/** Провайдер UiSizing и FormFactor для содержимого */
@Composable
fun ProvideUiSizing(content: @Composable () -> Unit) {
    val sizing = rememberUiSizing()
    // The outer density is read here so that both font-scale factors multiply on top of whatever
    // density is already in effect.
    val density = LocalDensity.current
    CompositionLocalProvider(
        LocalUiSizing provides sizing,
        LocalFormFactor provides sizing.formFactor,
        // The chosen font size scales every sp text on top of the system's own font scale.
        LocalDensity provides Density(density.density, density.fontScale * sizing.fontScale),
        content = content
    )
}
