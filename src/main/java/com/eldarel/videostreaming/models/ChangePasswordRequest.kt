/*
 * Holds the old and new password for a password change; both fields are private, so no getters are
 * generated.
 */
package com.eldarel.videostreaming.models

data class ChangePasswordRequest(
    private val old_password: String,private val new_password: String
)
