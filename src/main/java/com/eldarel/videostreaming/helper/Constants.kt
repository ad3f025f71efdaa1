/*
 * Holds app-wide constants: the server base URL exposed as homeBaseUrl, user-facing network and
 * generic error messages, and an analytics API key.
 */
package com.eldarel.videostreaming.helper

object Constants {
    private const val HOME_BASE_URL = "https://203.0.113.10:5555/"
    private const val HOME_BASE_URL_DEBUG = "https://203.0.113.11:5555/"

    val homeBaseUrl =
            HOME_BASE_URL


    const val NETWORK_ERROR = "Network Error..."
    const val ERROR_RESPONSE = "Something went wrong. Please try again later."

    const val APP_METRICA_API_KEY="YOUR_APP_METRICA_API_KEY"
}
