package com.lornerel.data.model

/**
 * Part of the category_order unique key, so each type keeps its own category ordering.
 */
enum class ContentType {
    LIVE_TV,
    MOVIES,
    SERIES
}
