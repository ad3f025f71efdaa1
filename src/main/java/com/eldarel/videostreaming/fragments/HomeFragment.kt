package com.eldarel.videostreaming.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.activity.PlayerActivity
import com.eldarel.videostreaming.adapter.BannerAdapter
import com.eldarel.videostreaming.adapter.CategoryAdapter
import com.eldarel.videostreaming.adapter.SubCategoryAdapter
import com.eldarel.videostreaming.createShortDurationToast
import com.eldarel.videostreaming.helper.BaseFragment
import com.eldarel.videostreaming.helper.Constants
import com.eldarel.videostreaming.helper.SharedPrefUtils
import com.eldarel.videostreaming.models.FilterOptions
import com.eldarel.videostreaming.models.Genre
import com.eldarel.videostreaming.models.GenreRequest
import com.eldarel.videostreaming.models.User
import com.eldarel.videostreaming.network.ApiClient
import com.eldarel.videostreaming.network.NoConnectivityException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Home for one category (MOV, VID or SON): its banners, its genres and the rows of the chosen genre.
 */
class HomeFragment : BaseFragment(), BannerAdapter.BannerAdapterContract,
    SubCategoryAdapter.SubCategoryAdapterContract {

    /**
     * The keys are the category codes sent to the server in GenreRequest.
     */
    private val categoryTabs = mapOf("MOV" to R.id.tv_movies, "VID" to R.id.tv_videos, "SON" to R.id.tv_songs)
    private var category = "MOV"
    private var genres = listOf<Genre>()
    /**
     * -1 means no genre yet; loadCategory resets it so rows of the previous genre are dropped.
     */
    private var genreId = -1
    private lateinit var categoryAdapter: CategoryAdapter

    /** Requests in flight, for the progress bar. */
    private var loading = 0

    /**
     * Found once, before any row exists: song and video row items have a progressBsnl of their
     * own, which a later lookup from the root would find first.
     */
    private lateinit var progressBsnl: ProgressBar

    /** Calls that failed for want of a connection; the retry button sends them all again. */
    private val pendingRetries = mutableListOf<() -> Unit>()

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_home
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBsnl = view.findViewById(R.id.progressBsnl)
        categoryTabs.forEach { (category, tabId) ->
            view.findViewById<TextView>(tabId).setOnClickListener { loadCategory(category) }
        }
        view.findViewById<Button>(R.id.btn_retry_network_error).setOnClickListener {
            // Disabled until the next connectivity failure, so repeated taps don't resend twice.
            it.isEnabled = false
            // Copied and cleared first, so a retry that fails again is queued once more, not
            // twice.
            val retries = pendingRetries.toList()
            pendingRetries.clear()
            retries.forEach { retry -> retry() }
        }
        loadCategory(category)
    }

    private fun loadCategory(category: String) {
        this.category = category
        genreId = -1
        categoryTabs.forEach { (tabCategory, tabId) ->
            requireView().findViewById<TextView>(tabId).setTextColor(
                ContextCompat.getColor(requireContext(), if (tabCategory == category) R.color.red else R.color.font_color)
            )
        }
        // A new adapter per category, so rows of the last category don't stay on screen.
        categoryAdapter = CategoryAdapter(category, isMovies = category == "MOV")
        requireView().findViewById<RecyclerView>(R.id.rv_categories).adapter = categoryAdapter
        requireView().findViewById<TextView>(R.id.tv_no_content).visibility = View.GONE

        val api = ApiClient.getApiInterface()
        load(api.getBanners(GenreRequest(SharedPrefUtils.getLanguageIds(), category))) { response ->
            if (category == this.category) {
                val items = response.bannerItems.orEmpty()
                requireView().findViewById<ViewPager2>(R.id.vp_banner).apply {
                    adapter = BannerAdapter(requireActivity(), this@HomeFragment, items, isMovies = category == "MOV")
                    visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
                }
            }
        }
        load(api.getGenres(GenreRequest(SharedPrefUtils.getLanguageIds(), category))) { genres ->
            if (category == this.category) {
                this.genres = genres
                // A new adapter per category, so the highlight starts again at the first genre.
                requireView().findViewById<RecyclerView>(R.id.rv_genres).adapter =
                    SubCategoryAdapter(this).apply { refreshAdapter(genres) }
                // With no genres no row request follows, so the empty state is settled here.
                if (genres.isEmpty()) showRowsOrNoContent() else loadGenre(genres[0].id)
            }
        }
    }

    private fun loadGenre(genreId: Int) {
        this.genreId = genreId
        // Captured so the callback can tell whether the category changed while loading.
        val category = category
        val user = User(FilterOptions(genreId, SharedPrefUtils.getLanguageIds()))
        load(ApiClient.getApiInterface().getCategoryContent(user, 1)) { rows ->
            // A late answer for a genre or category no longer shown is dropped.
            if (genreId == this.genreId && category == this.category) {
                // Rows without items are left out; if every row is empty, the no-content text
                // shows.
                categoryAdapter.refreshAdapter(rows.filter { !it.contentItems.isNullOrEmpty() }, genreId)
                showRowsOrNoContent()
            }
        }
    }

    private fun showRowsOrNoContent() {
        requireView().findViewById<TextView>(R.id.tv_no_content).visibility =
            if (categoryAdapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    override fun onSubCategoryClicked(position: Int) {
        // position indexes the genre list last delivered, the same list the adapter shows.
        loadGenre(genres[position].id)
    }

    override fun onClicked(id: Int) {
        startActivity(Intent(requireContext(), PlayerActivity::class.java).putExtra(PlayerActivity.CONTENT_ID, id))
    }

    /**
     * Sends one request with the screen's usual handling: progress while loading, the no-internet
     * layout and its retry on NoConnectivityException, a toast on any other failure.
     */
    private fun <T> load(call: Call<T>, onSuccess: (T) -> Unit) {
        setLoading(+1)
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // The view is gone when the answer comes after the fragment was closed.
                if (view == null) return
                setLoading(-1)
                hideNoInternetLayout()
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    onSuccess(body)
                } else {
                    createShortDurationToast(Constants.ERROR_RESPONSE)
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                if (view == null) return
                setLoading(-1)
                if (t is NoConnectivityException) {
                    // Enables the retry button the last tap disabled.
                    requireView().findViewById<Button>(R.id.btn_retry_network_error).isEnabled = true
                    showNoInternetLayout()
                    val callback = this
                    pendingRetries.add {
                        // Counted again when the retry is sent, matching the -1 its answer
                        // applies.
                        setLoading(+1)
                        // A Retrofit call runs only once, so the retry enqueues a clone.
                        call.clone().enqueue(callback)
                    }
                } else {
                    createShortDurationToast(Constants.ERROR_RESPONSE)
                }
            }
        })
    }

    /**
     * change is +1 when a request is sent and -1 when it ends.
     */
    private fun setLoading(change: Int) {
        loading += change
        progressBsnl.visibility = if (loading > 0) View.VISIBLE else View.GONE
    }
}
