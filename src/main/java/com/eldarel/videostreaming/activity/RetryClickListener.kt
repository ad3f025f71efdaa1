package com.eldarel.videostreaming.activity

import android.view.View

/**
 * Retry of the related rows: disables the button and sends the request again with the same
 * callback, which enables it again on the next connectivity failure.
 */
class RetryClickListener(private val callback: UpdateRecyclerViewCallback) : View.OnClickListener {

    override fun onClick(v: View) {
        // Disabled before the request is sent, so a double tap sends it only once.
        v.isEnabled = false
        callback.activity.updateRecyclerView(callback)
    }
}
