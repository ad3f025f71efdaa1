/*
 * Carries a forgot-password result: an optional message and a status flag, false by default.
 */
package com.eldarel.videostreaming.models

data class ForgotPasswordResponse(
    val msg: String? = null,
    val isStatus :Boolean = false
)
