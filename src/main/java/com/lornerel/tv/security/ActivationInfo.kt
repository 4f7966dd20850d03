package com.lornerel.tv.security

/**
 * The device's activation as last answered by the proxy. statusCode 100 is the proxy's "accepted";
 * [expire] is the subscription's end in epoch seconds, as text.
 */
data class ActivationInfo(
    val activated: Boolean = false,
    val statusCode: Int = 0,
    val code: String? = null,
    val stbId: String? = null,
    val expire: String? = null,
)
