/*
 * Handles the Retrofit result of a category-content request for PlayerActivity. On a successful
 * response whose first category has content, it builds a CategoryAdapter from the first item's
 * category, gives it the list and the activity's genreId, and attaches it to the categories
 * RecyclerView. Empty or unsuccessful responses show a short error toast. A connectivity failure
 * instead shows the no-internet layout and wires its retry button to a RetryClickListener holding
 * this callback.
 */
package com.eldarel.videostreaming.activity

import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.adapter.CategoryAdapter
import com.eldarel.videostreaming.createShortDurationToast
import com.eldarel.videostreaming.helper.Constants
import com.eldarel.videostreaming.models.CategoryContentResponse
import com.eldarel.videostreaming.network.NoConnectivityException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateRecyclerViewCallback(internal val activity: PlayerActivity) :
    Callback<List<CategoryContentResponse>> {

    override fun onResponse(
        call: Call<List<CategoryContentResponse>>,
        response: Response<List<CategoryContentResponse>>
    ) {
        // Clears the offline layout and shimmer before any outcome is handled.
        activity.hideNoInternetLayout()
        activity.hideShimmer()
        val listCategoryResponse = response.body()
        if (response.isSuccessful) {
            // Both checks are needed because the adapter type is read from the first entry of the
            // first category's contentItems.
            if (listCategoryResponse.isNullOrEmpty() || listCategoryResponse[0].contentItems.isNullOrEmpty()) {
                createShortDurationToast(Constants.ERROR_RESPONSE)
                return
            }

            //Category of the first content ("null" when missing)
            val contentBaseCatagoryType = listCategoryResponse[0].contentItems?.get(0)?.category.toString()
            //True when the first content is a movie or a song
            val isMovieOrSong = (listCategoryResponse[0].contentItems?.get(0)?.category?:"") == "MOV" ||
                    listCategoryResponse[0].contentItems?.get(0)?.category?:"" == "SON"
            // The adapter is stored on the activity and given data before it is attached to
            // rv_categories.
            activity.categoryAdapter = CategoryAdapter(contentBaseCatagoryType, isMovieOrSong)
            activity.categoryAdapter.refreshAdapter(listCategoryResponse, activity.genreId)
            activity.findViewById<RecyclerView>(R.id.rv_categories).adapter = activity.categoryAdapter

            return
        } else {
            createShortDurationToast(Constants.ERROR_RESPONSE)
        }
    }

    override fun onFailure(call: Call<List<CategoryContentResponse>>, t: Throwable) {
        activity.hideShimmer()
        // Only a NoConnectivityException switches to the retry layout; any other throwable gets
        // the generic toast.
        if (t is NoConnectivityException) {
            activity.showNoInternetLayout()
            activity.hideProgress()
            activity.hideShimmer()
            activity.findViewById<Button>(R.id.btn_retry_network_error).isEnabled = true
            // Passing this callback gives RetryClickListener access to it and its activity.
            activity.findViewById<Button>(R.id.btn_retry_network_error).setOnClickListener(RetryClickListener(this))
        } else {
            createShortDurationToast(Constants.ERROR_RESPONSE)
        }
    }
}
