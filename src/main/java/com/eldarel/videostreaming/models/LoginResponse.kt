package com.eldarel.videostreaming.models

/**
 * status false with a successful answer means the user's validity has ended.
 */
data class LoginResponse(val status: Boolean, val token: String, val user: User)
