package com.eldarel.videostreaming.network

import java.io.IOException

/**
 * Thrown by ApiClient's interceptor when the device has no connection; screens show their
 * no-internet layout for it.
 */
class NoConnectivityException : IOException() {
    /**
     * IOException() carries no message, so this getter gives a fixed one instead of null.
     */
    override val message: String
        get() = "No Internet Connection"
}
