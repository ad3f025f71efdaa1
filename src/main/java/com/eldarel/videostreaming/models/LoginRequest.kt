/*
 * Login body that Gson serializes with phone and password fields.
 */
package com.eldarel.videostreaming.models

data class LoginRequest(val phone: String, private val password: String)
