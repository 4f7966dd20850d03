package com.lornerel.tv.ui.activation

/**
 * The activation form. [activated] turns true once the proxy accepts the code, and
 * [activatedMessage] holds its answer.
 */
data class ActivationState(
    val deviceId: String = "",
    val model: String = "",
    val code: String = "",
    val loading: Boolean = false,
    val error: String? = null,
    val activated: Boolean = false,
    val activatedMessage: String? = null,
)
