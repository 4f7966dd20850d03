package com.lornerel.data.remote.dto

/** Answer to an activation; statusCode 100 means the code was accepted. */
data class ActivationResponse(
    val statusCode: Int,
    val statusMessage: String?,
    val stbId: String?,
    /** Expiry as epoch seconds, kept as text the way the proxy sends it. */
    val expire: String?,
)

/** Type 1 is live TV, 2 movies, 3 series. */
data class CategoryDto(
    val type: Int,
    val categoryId: String,
    val name: String,
    val order: Int,
)

data class ChannelDto(
    val channelId: String,
    val categoryId: String,
    val order: Int,
    val name: String,
    val icon: String?,
    val url: String,
    /** Whether past programmes of this channel can be replayed, and for how many hours. */
    val tvArchive: Boolean,
    val tvArchiveDuration: Int,
)

data class MovieDto(
    val movieId: String,
    val categoryId: String,
    val order: Int,
    val name: String,
    val icon: String?,
    val url: String,
    val rate: Double?,
    val rating: Double?,
)

/** What the catalogue listing leaves out and the detail screen fetches on first open. */
data class MovieDetailsDto(
    val movieId: String,
    val image: String,
    val plot: String,
    val cast: String,
    val duration: String,
    val bitrate: String,
    val rate: Double?,
    val rating: Double?,
    val genre: String,
)

data class SeriesDto(
    val seriesId: String,
    val categoryId: String,
    val order: Int,
    val name: String,
    val icon: String?,
    val image: String?,
    val plot: String?,
    val genre: String?,
    /** Kept as the proxy's text, as SeriesEntity stores it. */
    val rating: String?,
)

/** Season and episode numbers stay text, as the proxy sends them. */
data class EpisodeDto(
    val episodeId: String,
    val seasonNumber: String,
    val episodeNumber: String,
    val name: String,
    val icon: String?,
    val image: String?,
    val url: String,
    val duration: String?,
)

/** Start and end are epoch seconds; a past programme on an archive channel has a catch-up URL. */
data class EpgProgramDto(
    val channelId: String,
    val title: String,
    val description: String?,
    val start: Long,
    val end: Long,
    val hasArchive: Boolean,
    val catchUpUrl: String?,
)
