/*
 * Requires ten or more characters, counted before trimming, then matches the trimmed text against
 * Patterns.PHONE.
 */
package com.eldarel.videostreaming.helper

import android.util.Patterns

fun String.isValidPhoneNumber(): Boolean {
    return if (this.length >= 10) {
        Patterns.PHONE.matcher(this.trim { it <= ' ' })
            .matches()
    } else {
        false
    }
}
