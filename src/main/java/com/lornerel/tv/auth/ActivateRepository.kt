package com.lornerel.tv.auth

import com.lornerel.data.remote.ProxyApi
import com.lornerel.data.remote.ProxyException
import com.lornerel.data.remote.dto.ActivationResponse
import com.lornerel.data.remote.dto.StbRequest
import com.lornerel.tv.security.ActivationInfo
import com.lornerel.tv.security.ActivationPrefs
import org.json.JSONException
import java.io.IOException

/**
 * Activates the device with the proxy and keeps the outcome in [ActivationPrefs].
 */
class ActivateRepository(
    private val api: ProxyApi,
    private val prefs: ActivationPrefs,
) {
    /**
     * An accepted code (status 100) is saved with the proxy's STB id and expiry. A refusal clears
     * the activation, so the app goes back to the activation screen; the saved code stays for the
     * next start. When no answer comes (network, server error) the stored activation is left as
     * it was.
     */
    suspend fun activate(code: String, deviceID: String, model: String, queryId: String?): Result<ActivationResponse> =
        try {
            val resp = api.activate(StbRequest(code, deviceID, model, queryId))
            if (resp.statusCode != STATUS_ACTIVATED) {
                throw ProxyException(resp.statusCode, resp.statusMessage ?: "Activation refused")
            }
            prefs.save(ActivationInfo(true, resp.statusCode, code, resp.stbId, resp.expire))
            Result.success(resp)
        } catch (e: ProxyException) {
            if (e.status < 500) prefs.clear()
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(e)
        } catch (e: JSONException) {
            Result.failure(e)
        }

    private companion object {
        const val STATUS_ACTIVATED = 100
    }
}
