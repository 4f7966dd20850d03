/*
 * Immutable value pairing a string id with a title and icon resource.
 */
package com.lornerel.tv.ui.home

data class HomeActionItem(
    val id: String,
    val title: String,
    val iconRes: Int
)
