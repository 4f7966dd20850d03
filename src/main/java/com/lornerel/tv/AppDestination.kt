package com.lornerel.tv

/**
 * The screens LorneRelTvApp switches between; the current one is held in its `destination` state.
 */
enum class AppDestination {
    Activation,
    Sync,
    ProfileSelection,
    Home,
    LiveTv,
    Movies,
    Series,
    Search,
    Settings,
    AllowedContent,
    Account,
}
