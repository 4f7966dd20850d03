package com.lornerel.data.remote

import com.lornerel.data.remote.dto.ActivationResponse
import com.lornerel.data.remote.dto.CategoryDto
import com.lornerel.data.remote.dto.ChannelDto
import com.lornerel.data.remote.dto.EpgProgramDto
import com.lornerel.data.remote.dto.EpisodeDto
import com.lornerel.data.remote.dto.MovieDetailsDto
import com.lornerel.data.remote.dto.MovieDto
import com.lornerel.data.remote.dto.SeriesDto
import com.lornerel.data.remote.dto.StbRequest
import com.lornerel.data.remote.dto.UpdateInfo
import com.lornerel.tv.BuildConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** The proxy answered with an error status; [message] is its own explanation. */
class ProxyException(val status: Int, message: String) : IOException(message)

/**
 * Client of the provider's proxy. Every call is a form POST of the device context ([StbRequest])
 * and the call's own fields to `baseUrl + call`; answers are JSON. Network work runs on the IO
 * dispatcher, so callers may use it from any coroutine.
 */
class ProxyApi(baseUrl: String) {
    private val base = if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"

    suspend fun activate(stb: StbRequest): ActivationResponse {
        val o = JSONObject(post("activate", stb))
        return ActivationResponse(
            statusCode = o.optInt("status"),
            statusMessage = o.optString("message", null),
            stbId = o.optString("stb_id", null),
            expire = o.optString("expire", null),
        )
    }

    /** type: 1 live TV, 2 movies, 3 series. */
    suspend fun categories(stb: StbRequest, type: Int): List<CategoryDto> =
        JSONArray(post("categories", stb, "type" to type)).objects().map {
            CategoryDto(type, it.getString("category_id"), it.getString("category_name"), it.optInt("category_order"))
        }

    suspend fun channels(stb: StbRequest, categoryId: String): List<ChannelDto> =
        JSONArray(post("channels", stb, "category_id" to categoryId)).objects().map {
            ChannelDto(
                channelId = it.getString("channel_id"),
                categoryId = it.getString("category_id"),
                order = it.optInt("channel_order"),
                name = it.getString("channel_name"),
                icon = it.optString("channel_icon", null),
                url = it.getString("channel_url"),
                tvArchive = it.optInt("tv_archive") == 1,
                tvArchiveDuration = it.optInt("tv_archive_duration"),
            )
        }

    suspend fun movies(stb: StbRequest, categoryId: String): List<MovieDto> =
        JSONArray(post("movies", stb, "category_id" to categoryId)).objects().map {
            MovieDto(
                movieId = it.getString("movie_id"),
                categoryId = it.getString("category_id"),
                order = it.optInt("movie_order"),
                name = it.getString("movie_name"),
                icon = it.optString("movie_icon", null),
                url = it.getString("movie_url"),
                rate = it.optDouble("rate").takeUnless { it.isNaN() },
                rating = it.optDouble("rating").takeUnless { it.isNaN() },
            )
        }

    suspend fun movieDetails(stb: StbRequest, movieId: String): MovieDetailsDto {
        val json = JSONObject(post("movie_info", stb, "movie_id" to movieId))
        return MovieDetailsDto(
            movieId = json.getString("movie_id"),
            image = json.optString("movie_image"),
            plot = json.optString("plot"),
            cast = json.optString("cast"),
            duration = json.optString("duration"),
            bitrate = json.optString("bitrate"),
            rate = json.optDouble("rate").takeUnless { it.isNaN() },
            rating = json.optDouble("rating").takeUnless { it.isNaN() },
            genre = json.optString("genre"),
        )
    }

    suspend fun series(stb: StbRequest, categoryId: String): List<SeriesDto> =
        seriesList(post("series", stb, "category_id" to categoryId))

    /** Series whose name holds [query], looked up by the proxy over its whole catalogue. */
    suspend fun searchSeries(stb: StbRequest, query: String): List<SeriesDto> =
        seriesList(post("series_search", stb, "query" to query))

    /** Every episode of the series, season by season. */
    suspend fun seriesEpisodes(stb: StbRequest, seriesId: String): List<EpisodeDto> =
        JSONObject(post("series_info", stb, "series_id" to seriesId)).getJSONArray("seasons").objects().flatMap { season ->
            val seasonNumber = season.getString("season_number")
            season.getJSONArray("episodes").objects().map {
                EpisodeDto(
                    episodeId = it.getString("episode_id"),
                    seasonNumber = seasonNumber,
                    episodeNumber = it.getString("episode_number"),
                    name = it.getString("episode_name"),
                    icon = it.optString("episode_icon", null),
                    image = it.optString("episode_image", null),
                    url = it.getString("episode_url"),
                    duration = it.optString("duration", null),
                )
            }
        }

    /**
     * The current programme of a channel and the ones after it, [limit] in all, preceded on an
     * archive channel by the past programmes that can still be replayed.
     */
    suspend fun shortEpg(stb: StbRequest, channelId: String, limit: Int): List<EpgProgramDto> =
        JSONArray(post("short_epg", stb, "channel_id" to channelId, "limit" to limit)).objects().map {
            EpgProgramDto(
                channelId = it.getString("channel_id"),
                title = it.getString("title"),
                description = it.optString("description", null),
                start = it.getLong("start"),
                end = it.getLong("end"),
                hasArchive = it.optInt("has_archive") == 1,
                catchUpUrl = it.optString("catchup_url", null),
            )
        }

    /** The latest build; asked before activation too, so it carries no device context. */
    suspend fun updateInfo(): UpdateInfo {
        val json = JSONObject(post("update_info", null))
        return UpdateInfo(
            latestVersion = json.getString("latest_version"),
            versionCode = json.getInt("version_code"),
            fileUrl = json.getString("file_url"),
            notes = json.optString("notes", null),
        )
    }

    private fun seriesList(body: String): List<SeriesDto> = JSONArray(body).objects().map {
        SeriesDto(
            seriesId = it.getString("series_id"),
            categoryId = it.getString("category_id"),
            order = it.optInt("series_order"),
            name = it.getString("series_name"),
            icon = it.optString("series_icon", null),
            image = it.optString("series_image", null),
            plot = it.optString("plot", null),
            genre = it.optString("genre", null),
            rating = it.optString("rating", null),
        )
    }

    private fun JSONArray.objects(): List<JSONObject> = List(length()) { getJSONObject(it) }

    /**
     * Posts the fields and returns the body. An error status becomes a [ProxyException] carrying
     * the proxy's message, so a refusal reads the same wherever it is shown.
     */
    private suspend fun post(call: String, stb: StbRequest?, vararg fields: Pair<String, Any?>): String =
        withContext(Dispatchers.IO) {
            val all = listOfNotNull(
                stb?.let { "mac" to it.mac }, stb?.let { "deviceId" to it.deviceId },
                stb?.let { "model" to it.model }, stb?.queryId?.let { "queryId" to it },
            ) + fields
            val form = all.filter { it.second != null }
                .joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v.toString(), "UTF-8") }
            val conn = URL(base + call).openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.connectTimeout = TIMEOUT_MS
                conn.readTimeout = TIMEOUT_MS
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                conn.outputStream.use { it.write(form.toByteArray()) }
                val status = conn.responseCode
                val ok = status in 200..299
                val text = (if (ok) conn.inputStream else conn.errorStream)?.bufferedReader()?.use { it.readText() }.orEmpty()
                if (!ok) {
                    val message = runCatching { JSONObject(text).optString("message") }.getOrNull()
                    throw ProxyException(status, message?.takeIf { it.isNotBlank() } ?: "Proxy error $status")
                }
                text
            } finally {
                conn.disconnect()
            }
        }

    companion object {
        /** System property that points the client at another proxy, such as the stand-in on 127.0.0.1. */
        const val BASE_URL_PROPERTY = "proxy.base.url"
        private const val TIMEOUT_MS = 15_000

        /** The client every part of the app uses: the property's address, else the build's. */
        fun create(): ProxyApi = ProxyApi(System.getProperty(BASE_URL_PROPERTY) ?: BuildConfig.PROXY_BASE_URL)
    }
}
