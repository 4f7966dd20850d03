package com.lornerel.tv.ui.theme

/**
 * Form factor types for responsive UI design.
 */
enum class FormFactor {
    /** Android TV - DPAD navigation */
    TV,

    /** Tablet - 7" and larger screens, touch navigation */
    TABLET,

    /** Phone - Under 7" screens, touch navigation */
    PHONE
}
