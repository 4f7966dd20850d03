package com.lornerel.data.remote.dto

/**
 * The device context sent with every proxy call. The proxy knows a subscriber by the activation
 * code, which travels in the field the set-top-box protocol calls [mac].
 */
data class StbRequest(
    val mac: String,
    val deviceId: String,
    val model: String,
    val queryId: String? = null,
)
