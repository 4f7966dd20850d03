package com.lornerel.data.sync

import com.lornerel.data.remote.dto.StbRequest
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Runs the full catalogue sync: categories of each type, then their channels, movies and series.
 */
class SyncManager(
    private val syncRepository: SyncRepository,
    private val ioDispatcher: CoroutineDispatcher,
) {
    /**
     * The activation code goes to the proxy as the STB request's mac, with the STB id as device.
     * onProgress gets a short status before each part. Any failure ends the sync as a failed
     * Result; what was stored before it stays.
     */
    suspend fun runFullSync(
        code: String,
        stbId: String,
        model: String,
        onProgress: (String) -> Unit,
    ): Result<Unit> = withContext(ioDispatcher) {
        try {
            val stb = StbRequest(mac = code, deviceId = stbId, model = model)
            onProgress("Syncing live channels...")
            syncRepository.syncChannels(stb, syncRepository.syncCategories(stb, TYPE_LIVE))
            onProgress("Syncing movies...")
            syncRepository.syncMovies(stb, syncRepository.syncCategories(stb, TYPE_MOVIES))
            onProgress("Syncing series...")
            syncRepository.syncSeries(stb, syncRepository.syncCategories(stb, TYPE_SERIES))
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private companion object {
        const val TYPE_LIVE = 1
        const val TYPE_MOVIES = 2
        const val TYPE_SERIES = 3
    }
}
