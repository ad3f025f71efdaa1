/*
 * Shows the current user's watch-later list, loaded on start and again on each swipe-to-refresh.
 * getContent sends the request. On success, the adapter's items are replaced with the first user's
 * later_movies. Both callbacks stop the refresh spinner and hide the progress bar. Losing the
 * connection shows a retry layout whose button sends a clone of the same call.
 */
package com.eldarel.videostreaming.activity

import android.os.Bundle
import android.view.View
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.adapter.WatchLaterAdapter
import com.eldarel.videostreaming.createShortDurationToast
import com.eldarel.videostreaming.helper.BaseActivity
import com.eldarel.videostreaming.helper.Constants
import com.eldarel.videostreaming.models.User
import com.eldarel.videostreaming.network.ApiClient
import com.eldarel.videostreaming.network.NoConnectivityException
import kotlinx.android.synthetic.main.activity_watch_later.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WatchLaterActivity : BaseActivity() {

    override val isAfterLogin = true

    /**
     * Created with the activity using an empty category type. isMovie is not passed, so its
     * default applies.
     */
    private val watchLaterAdapter = WatchLaterAdapter(contentBaseCatagoryType = "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_later)

        iv_back.setOnClickListener {
            onBackPressed()
        }

        rv_watch_later.adapter = watchLaterAdapter
        getContent()

        // Every pull fetches and replaces the whole list.
        swipe_refresh_layout.setOnRefreshListener {
            getContent()
        }
    }

    private fun getContent() {
        progressBsnl.visibility = View.VISIBLE
        ApiClient.getApiInterface().getWatchLaterContent().enqueue(object : Callback<List<User>> {

            override fun onResponse(call: Call<List<User>>, response: Response<List<User>>) {
                hideNoInternetLayout()
                // The refresh spinner is cleared in both callbacks, so it stops whatever the
                // outcome.
                swipe_refresh_layout.isRefreshing = false
                progressBsnl.visibility = View.GONE

                val list = response.body()
                if (response.isSuccessful && list != null)
                    // Only the first user in the response is read; an empty list or a null
                    // later_movies leaves the current items on screen.
                    list.firstOrNull()?.later_movies?.let {
                        watchLaterAdapter.refreshAdapter(it)
                    }
                else
                    createShortDurationToast(Constants.ERROR_RESPONSE)
            }

            override fun onFailure(call: Call<List<User>>, t: Throwable) {
                progressBsnl.visibility = View.GONE
                swipe_refresh_layout.isRefreshing = false
                if (t is NoConnectivityException) {
                    btn_retry_network_error.isEnabled = true
                    showNoInternetLayout()
                    btn_retry_network_error.setOnClickListener {
                        btn_retry_network_error.isEnabled = false
                        // A Call runs only once, so a clone is sent. Since this is reused, a
                        // successful retry reaches onResponse and hides the no-internet layout.
                        call.clone().enqueue(this)
                        progressBsnl.visibility = View.VISIBLE
                    }
                } else {
                    // Any other failure leaves the current items on screen and only shows a toast.
                    createShortDurationToast(Constants.ERROR_RESPONSE)
                }
            }
        })
    }
}
