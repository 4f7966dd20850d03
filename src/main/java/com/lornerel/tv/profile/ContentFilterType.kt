package com.lornerel.tv.profile

/** The content types whose categories the Kids profile is limited to. */
enum class ContentFilterType {
    LiveTv,
    Movies,
    Series
}
