/*
 * Lists notifications fetched from the API, loading once when the view is created and again on
 * each swipe-to-refresh. Each fetch shows the progress bar, and its callback updates the shared
 * adapter, the empty-state text and the no-internet layout, touching views only while the
 * fragment's view still exists. A no-connectivity failure shows a retry button that re-sends a
 * copy of the failed call with the same callback. Showing the fragment again after it was hidden
 * clears the unseen-notification flag.
 */
package com.eldarel.videostreaming.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.adapter.NotificationsAdapter
import com.eldarel.videostreaming.createShortDurationToast
import com.eldarel.videostreaming.helper.BaseFragment
import com.eldarel.videostreaming.helper.Constants
import com.eldarel.videostreaming.helper.SharedPrefUtils
import com.eldarel.videostreaming.models.Notification
import com.eldarel.videostreaming.network.ApiClient
import com.eldarel.videostreaming.network.NoConnectivityException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationsFragment : BaseFragment() {

    /**
     * One adapter instance is created with the fragment and attached to the list on each view
     * creation; every successful fetch refreshes it.
     */
    val notificationsAdapter = NotificationsAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rv_notifications)?.adapter = notificationsAdapter
        getNotifications()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            getNotifications()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // onHiddenChanged fires on hide and show transactions, not on first display, and only the
        // shown case clears the flag.
        if (!hidden)
            SharedPrefUtils.hasUnseenNotification = false
    }

    private fun getNotifications() {
        requireView().findViewById<ProgressBar>(R.id.progressBsnl)?.visibility = View.VISIBLE
        // The callback runs after the request ends; once the fragment view is gone it does nothing.
        ApiClient.getApiInterface().getNotifications().enqueue(object : Callback<List<Notification>> {
            override fun onResponse(call: Call<List<Notification>>, response: Response<List<Notification>>) {
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBsnl)?.visibility = View.GONE
                hideNoInternetLayout()
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing =
                    false
                // A non-success status or a null body falls to the error toast; the loading
                // indicators are already hidden either way.
                if (response.isSuccessful && response.body() != null) {
                    // The body is the typed list of notifications, non-null here.
                    notificationsAdapter.refreshAdapter(response.body()!!)
                    requireView().findViewById<TextView>(R.id.tv_no_notifications_yet)?.visibility =
                        if (response.body().isNullOrEmpty()) View.VISIBLE else View.GONE
                } else {
                    createShortDurationToast(Constants.ERROR_RESPONSE)
                }
            }

            override fun onFailure(call: Call<List<Notification>>, t: Throwable) {
                if (view == null) return
                if (t is NoConnectivityException) {
                    try {
                        // The retry button is re-enabled on each failure because a click disables
                        // it below, blocking repeated taps while a retry runs.
                        requireView().findViewById<Button>(R.id.btn_retry_network_error)?.isEnabled =
                            true
                        showNoInternetLayout()
                        requireView().findViewById<Button>(R.id.btn_retry_network_error)
                            ?.setOnClickListener {
                                requireView().findViewById<Button>(R.id.btn_retry_network_error)?.isEnabled =
                                    false
                                requireView().findViewById<ProgressBar>(R.id.progressBsnl)?.visibility =
                                    View.VISIBLE
                                // A Retrofit Call can run only once, so the retry sends a clone,
                                // and passing this reuses the same callback, so a second failure
                                // lands here again.
                                call.clone().enqueue(this)
                            }
                    } catch (exception: Exception) {
                        // Silent
                    }
                } else {
                    createShortDurationToast(Constants.ERROR_RESPONSE)
                }
                // The spinners hide on every failure, including the no-connectivity path.
                requireView().findViewById<ProgressBar>(R.id.progressBsnl)?.visibility = View.GONE
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.isRefreshing = false
            }
        })
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_notifications
    }

}
