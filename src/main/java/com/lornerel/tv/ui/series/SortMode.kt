package com.lornerel.tv.ui.series

/** Sort modes for series browse */
enum class SortMode { BY_ORDER, BY_NAME, BY_RATING, BY_DATE }
