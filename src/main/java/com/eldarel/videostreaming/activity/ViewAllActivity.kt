/*
 * Shows one heading's content as a paged grid. The heading, language, genre, movie flag and
 * category type come from the launching intent. onCreate sets up the adapter over contentItems,
 * picks the column count, requests page 1 and adds a scroll listener that asks for the next page
 * at the bottom. performPagination sets the shared CategoryAdapter.tempListLanguage, then sends
 * the viewAll request. Its callback appends each page and uses pageNumber, isLoading and
 * isListFinished so one page is requested at a time. When the connection is lost, a retry button
 * sends the same page again.
 */
package com.eldarel.videostreaming.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.adapter.CategoryAdapter
import com.eldarel.videostreaming.adapter.WatchLaterAdapter
import com.eldarel.videostreaming.createShortDurationToast
import com.eldarel.videostreaming.helper.BaseActivity
import com.eldarel.videostreaming.helper.Constants
import com.eldarel.videostreaming.helper.SharedPrefUtils
import com.eldarel.videostreaming.models.Content
import com.eldarel.videostreaming.models.ViewAllRequest
import com.eldarel.videostreaming.network.ApiClient
import com.eldarel.videostreaming.network.NoConnectivityException
import kotlinx.android.synthetic.main.activity_view_all.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ViewAllActivity : BaseActivity() {

    private lateinit var heading: String
    private var languageId: Int = 0
    private lateinit var languageIdCard: String
    private var genreId: Int = 0
    private var isMovie: Boolean = false

    private lateinit var layoutManager: GridLayoutManager

    /**
     * Lazy, so the adapter is built at its first use in onCreate, after isMovie and
     * contentBaseCatagoryType have been read from the intent.
     */
    internal val viewAllAdapter: WatchLaterAdapter by lazy { WatchLaterAdapter(isMovie, contentBaseCatagoryType) }
    /**
     * Page numbers start at 1. Scrolling raises it before each request, and a failure lowers it
     * back.
     */
    private var pageNumber = 1
    private var isLoading = false
    internal var isListFinished = false
    /**
     * The adapter receives this list once through refreshAdapter. Later pages are appended here
     * and reported to the adapter only as inserted ranges.
     */
    internal val contentItems = mutableListOf<Content>()

    override val isAfterLogin = true

    private var contentBaseCatagoryType: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_all)

        // These three string extras are required: a missing one throws a NullPointerException. A
        // missing isMovie extra defaults to true.
        heading = intent.getStringExtra(KEY_HEADING)!!
        languageId = intent.getIntExtra(KEY_LANGUAGE_ID, 0)
        languageIdCard = intent.getStringExtra(KEY_LANGUAGE_ID_CARD)!!
        genreId = intent.getIntExtra(KEY_GENRE_ID, 0)
        isMovie = intent.getBooleanExtra(KEY_IS_MOVIES, true)
        contentBaseCatagoryType = intent.getStringExtra(KEY_CONTENT_BASE_CATAGORY_TYPE)!!

        iv_back.setOnClickListener {
            onBackPressed()
        }

        rv_view_all.adapter = viewAllAdapter
        viewAllAdapter.refreshAdapter(contentItems)
        // The cast needs the layout's RecyclerView to declare a GridLayoutManager.
        layoutManager = rv_view_all.layoutManager as GridLayoutManager

        Log.d("spanCount", "contentBaseCatagoryType : " + contentBaseCatagoryType)
        // MOV and VID get 2 columns and SON gets 3. Any other type keeps the layout's span count.
        if (contentBaseCatagoryType == "MOV") {
            layoutManager.spanCount = 2
            Log.d("spanCount", "MOV : " + 2)
        }
        if (contentBaseCatagoryType == "VID") {
            layoutManager.spanCount = 2
            Log.d("spanCount", "VID : " + 2)
        }
        if (contentBaseCatagoryType == "SON") {
            layoutManager.spanCount = 3
            Log.d("spanCount", "SON : " + 3)
        }

        progressBsnl.visibility = View.VISIBLE
        tv_view_all_heading.text = heading
        // Page 1 is requested before the scroll listener is added.
        performPagination()

        rv_view_all.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Fires on every scroll event at the bottom; while a page is in flight, or waits
                // for its retry, no other page is requested.
                if (!recyclerView.canScrollVertically(1) && !isListFinished && !isLoading) {
                    progressBsnl.visibility = View.VISIBLE
                    // Pre-increment: after page 1 has loaded, reaching the bottom requests page 2.
                    ++pageNumber
                    performPagination()
                }
            }
        })
    }

    private fun performPagination() {
        progressBsnl.visibility = VISIBLE
        isLoading = true

        // The headings "Wow Releases", "Viewer's Choice" and "Top Charts" use the saved language
        // ids. Any other heading sends only languageIdCard, so languageIdCard "3" becomes [3]. A
        // non-numeric card throws NumberFormatException.
        if (heading != "Wow Releases") {
            if (heading != "Viewer's Choice") {
                if (heading != "Top Charts") {
                    // tempListLanguage is a shared field on CategoryAdapter, and it is overwritten
                    // before every page request.
                    CategoryAdapter.tempListLanguage = listOf(languageIdCard.toInt())
                } else {
                    CategoryAdapter.tempListLanguage = SharedPrefUtils.getLanguageIds()
                }
            } else {
                CategoryAdapter.tempListLanguage = SharedPrefUtils.getLanguageIds()
            }
        } else {
            CategoryAdapter.tempListLanguage = SharedPrefUtils.getLanguageIds()
        }
        Log.d("ggg", "uu" + CategoryAdapter.tempListLanguage)
        // The body carries the languages, the heading and the genre. The page number goes as a
        // separate argument.
        ApiClient.getApiInterface().viewAll(ViewAllRequest(CategoryAdapter.tempListLanguage, heading, genreId), pageNumber).enqueue(object : Callback<List<Content>> {

            override fun onResponse(call: Call<List<Content>>, response: Response<List<Content>>) {
                // This also hides the no-internet layout after a retry succeeds.
                hideNoInternetLayout()
                progressBsnl.visibility = GONE
                isLoading = false
                val list = response.body()
                if (response.isSuccessful && list != null) {
                    if (list.isNotEmpty()) {
                        // With 10 items held and a page of 7, positions 10 to 16 are inserted, and
                        // 7 < 10 ends the list.
                        val lastIndex = contentItems.size
                        contentItems.addAll(list)
                        viewAllAdapter.notifyItemRangeInserted(lastIndex, list.size)
                        // a page with fewer than 10 items is the last one
                        if (list.size < 10) {
                            isListFinished = true
                        }
                    } else
                        isListFinished = true
                } else {
                    // A failed response leaves isListFinished false, so scrolling to the bottom
                    // again asks for this page again.
                    --pageNumber
                    createShortDurationToast(Constants.ERROR_RESPONSE)
                }
            }

            override fun onFailure(call: Call<List<Content>>, t: Throwable) {
                progressBsnl.visibility = GONE
                // Here isLoading stays true and pageNumber is kept, so only the retry button can
                // request this page. Each failure replaces the button's listener.
                if (t is NoConnectivityException) {
                    btn_retry_network_error.isEnabled = true
                    showNoInternetLayout()
                    btn_retry_network_error.setOnClickListener {
                        btn_retry_network_error.isEnabled = false
                        // A Retrofit Call runs only once, so a clone is sent. Passing this routes
                        // the retry's result through the same callback.
                        call.clone().enqueue(this)
                        progressBsnl.visibility = VISIBLE
                    }
                } else {
                    // Other failures are handled like a failed response.
                    isLoading = false
                    --pageNumber
                    createShortDurationToast(Constants.ERROR_RESPONSE)
                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        Log.d("msg_viewallac", "viewallac_onPause")
    }

    override fun onResume() {
        super.onResume()
        Log.d("msg_viewallac", "viewallac_onResume")
    }

    companion object {
        /**
         * These are the intent extra keys read in onCreate.
         */
        const val KEY_HEADING = "heading"
        const val KEY_LANGUAGE_ID = "languageId"
        const val KEY_LANGUAGE_ID_CARD = "languageIdCard"
        const val KEY_GENRE_ID = "genre_id"
        const val KEY_IS_MOVIES = "is_movie"

        val KEY_CONTENT_BASE_CATAGORY_TYPE = "contentBaseCatagoryType"
    }
}
