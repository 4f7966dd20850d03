package com.lornerel.tv.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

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
        // Card sizes follow scale. On a phone with uiScale 1, rememberUiSizing sets scale to 0.7,
        // so a card is 160 × 0.7 = 112dp wide.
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
    
    /**
     * Every form factor keeps posters at 2:3 (TV is 180 × 270), so change width and height
     * together.
     */
    val posterHeight: Dp get() = when (formFactor) {
        FormFactor.TV -> 270.dp * scale
        FormFactor.TABLET -> 210.dp * scale
        FormFactor.PHONE -> 165.dp * scale
    }
    
    /**
     * Padding and spacing ignore scale and stay fixed for each form factor.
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
     * Either minimal UI or low memory alone is enough to reduce motion.
     */
    val shouldReduceMotion: Boolean get() = isMinimalUi || isLowMemory
}
