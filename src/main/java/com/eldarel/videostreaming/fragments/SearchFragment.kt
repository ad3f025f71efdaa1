/*
 * Runs a live search: every query change or submit is trimmed and, at three or more characters,
 * sent to the search API through a shared User object whose query field is rewritten each time,
 * while shorter input empties the results. Responses refresh the adapter only while the fragment's
 * view exists. A no-connectivity failure shows a retry button that re-sends a copy of the failed
 * call.
 */
package com.eldarel.videostreaming.fragments

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.adapter.SearchAdapter
import com.eldarel.videostreaming.createShortDurationToast
import com.eldarel.videostreaming.helper.BaseFragment
import com.eldarel.videostreaming.helper.Constants
import com.eldarel.videostreaming.models.Content
import com.eldarel.videostreaming.models.User
import com.eldarel.videostreaming.network.ApiClient
import com.eldarel.videostreaming.network.NoConnectivityException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchFragment : BaseFragment() {

    private lateinit var searchView: SearchView
    /**
     * A single User instance carries the query for every request; onSearch overwrites its query
     * before each call.
     */
    private val user: User = User()
    val searchAdapter = SearchAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        searchView = view.findViewById(R.id.search_view)
        // The SearchView's plate is not reachable through a public R id, so it is looked up by
        // name in the platform's resources and given a transparent background.
        val searchPlateId =
            searchView.context.resources.getIdentifier("android:id/search_plate", null, null)
        val searchPlate: View = searchView.findViewById(searchPlateId)
        searchPlate.setBackgroundColor(Color.TRANSPARENT)
        requireView().findViewById<RecyclerView>(R.id.rv_search)?.adapter = searchAdapter

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return updateSearchList(query)
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return updateSearchList(newText)
            }
        })

    }

    private fun updateSearchList(query: String): Boolean {
        // Characters at or below the space code, meaning spaces and control characters, are
        // trimmed; for example "  ab " becomes "ab", only two characters, so the list is cleared.
        val queryText = query.trim { it <= ' ' }
        if (queryText.count() >= 3) {
            onSearch(queryText)
        } else {
            searchAdapter.refreshAdapter(emptyList())
        }
        // Returning false lets the SearchView still run its default handling for both the submit
        // and the change events.
        return false
    }

    private fun onSearch(query: String) {
        // Spaces are encoded by hand before the request, so "new show" is sent as "new%20show".
        user.query = query.replace(" ", "%20")
        Log.d("query----->", query)
        requireView().findViewById<ProgressBar>(R.id.progressBsnl)?.visibility = View.VISIBLE
        ApiClient.getApiInterface().getSearchResult(user).enqueue(object : Callback<List<Content>> {
            override fun onResponse(call: Call<List<Content>>, response: Response<List<Content>>) {
                if (view == null) return
                hideNoInternetLayout()
                requireView().findViewById<ProgressBar>(R.id.progressBsnl)?.visibility = View.GONE
                // A null body leaves the current results unchanged.
                val result = response.body()

                if (response.isSuccessful && result != null) {
                    searchAdapter.refreshAdapter(result)
                }
            }

            override fun onFailure(call: Call<List<Content>>, t: Throwable) {
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBsnl)?.visibility = View.GONE
                if (t is NoConnectivityException) {
                    // The button is enabled again here because a retry click disables it until
                    // that retry finishes.
                    requireView().findViewById<Button>(R.id.btn_retry_network_error)?.isEnabled =
                        true
                    showNoInternetLayout()
                    requireView().findViewById<Button>(R.id.btn_retry_network_error)
                        ?.setOnClickListener {
                            requireView().findViewById<Button>(R.id.btn_retry_network_error)?.isEnabled =
                                false
                            // A Call can run only once, so a clone is sent, and this same callback
                            // receives its result.
                            call.clone().enqueue(this)
                            requireView().findViewById<ProgressBar>(R.id.progressBsnl)?.visibility =
                                View.VISIBLE
                        }
                } else {
                    createShortDurationToast(Constants.ERROR_RESPONSE)
                }
            }
        })
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_search
    }

}
