/*
 * Fills a PlayerActivity from a Content response: its texts, like and watch-later state, the
 * description toggle and the notebook button. It then picks the audio or video player by the media
 * URL's extension and loads the related rows for the first genre. It writes the activity's fields
 * isLiked, isAddedToWatchLater, videoUrl and genreId, which the activity's own methods read. Like
 * and watch-later taps go through toggle, which applies the state the server returns rather than
 * flipping it locally. A connectivity failure shows a retry that calls updateContent.
 */
package com.eldarel.videostreaming.activity

import android.content.Intent
import android.view.View
import android.widget.Button

import com.bumptech.glide.Glide
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.createShortDurationToast
import com.eldarel.videostreaming.helper.Constants
import com.eldarel.videostreaming.models.Content
import com.eldarel.videostreaming.network.ApiClient
import com.eldarel.videostreaming.network.NoConnectivityException
import com.google.gson.JsonObject

import kotlinx.android.synthetic.main.activity_player.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Retrofit callback that shows one content in a PlayerActivity: its details, the audio or video
 * player for its media, the like and watch-later toggles, the notebook link, then the related rows.
 */
class PlayerDataCallback(private val activity: PlayerActivity) : Callback<Content> {

    /**
     * Starts collapsed and lives only as long as this callback object.
     */
    private var isDescriptionExpanded = false

    override fun onResponse(call: Call<Content>, response: Response<Content>) {
        activity.hideNoInternetLayout()
        activity.hideProgress()
        val content = response.body()
        // On a non-2xx answer or an empty body the screen keeps whatever it showed before.
        if (!response.isSuccessful || content == null) {
            createShortDurationToast(Constants.ERROR_RESPONSE)
            return
        }
        // Inside with(activity), the synthetic views and fields resolve against the activity.
        with(activity) {
            tv_content_name.text = content.title
            tv_content_desc.text = content.description
            tv_language.text = content.language.name
            isLiked = content.isLiked
            isAddedToWatchLater = content.isInWatchLater
            showLike(content.totalLikes)
            showWatchLater()

            tv_read_more.setOnClickListener {
                // Each tap flips the state: expanded shows the whole text, collapsed goes back to
                // DESCRIPTION_LINES lines.
                isDescriptionExpanded = !isDescriptionExpanded
                if (isDescriptionExpanded) {
                    expandTextView(tv_content_desc)
                    tv_read_more.setText(R.string.read_less)
                } else {
                    collapseTextView(tv_content_desc, DESCRIPTION_LINES)
                    tv_read_more.setText(R.string.read_more)
                }
            }
            iv_like.setOnClickListener {
                toggle(ApiClient.getApiInterface().toggleLike(content.id)) {
                    // The server's answer is applied, so after two quick taps the screen shows
                    // whatever state the server reported last.
                    isLiked = it.get("liked").asBoolean
                    showLike(it.get("total_likes").asInt)
                }
            }
            iv_add_watch_later.setOnClickListener {
                toggle(ApiClient.getApiInterface().toggleWatchLater(content.id)) {
                    isAddedToWatchLater = it.get("watchlater").asBoolean
                    showWatchLater()
                }
            }

            // A false notebook_button hides the button entirely.
            btn_notebook.visibility = if (content.notebook_button) View.VISIBLE else View.GONE
            btn_notebook.setOnClickListener {
                startActivity(Intent(this, WebviewActivity::class.java).putExtra("url", content.notebook_url))
            }

            videoUrl = content.data
            val url = videoUrl.toString()
            // The suffix check is case-sensitive: "a.mp3" takes the audio branch, while "a.MP3"
            // and "a.mp4" take the video branch.
            if (url.endsWith(".mp3") || url.endsWith(".aac") || url.endsWith(".wav") || url.endsWith(".flac")) {
                profile_image.visibility = View.VISIBLE
                Glide.with(this).load(content.thumbnail).into(profile_image)
                reInitializeAudioPlayer()
            } else {
                reInitializeVideoPlayer()
                VideoOrientationCheck()
            }

            // Content with no genres gives genreId 0.
            genreId = content.genre.firstOrNull()?.id ?: 0
            updateRecyclerView()
        }
    }

    override fun onFailure(call: Call<Content>, t: Throwable) {
        activity.hideProgress()
        if (t is NoConnectivityException) {
            activity.showNoInternetLayout()
            val retry = activity.findViewById<Button>(R.id.btn_retry_network_error)
            retry.isEnabled = true
            retry.setOnClickListener {
                // Disabled until the next connectivity failure enables it again.
                it.isEnabled = false
                activity.updateContent()
            }
        } else {
            createShortDurationToast(Constants.ERROR_RESPONSE)
        }
    }

    /**
     * The count comes from the caller: the content's totalLikes on load, and total_likes from a
     * toggle afterwards.
     */
    private fun showLike(totalLikes: Int) {
        activity.iv_like.isSelected = activity.isLiked
        activity.tv_like.text = totalLikes.toString()
    }

    private fun showWatchLater() {
        activity.iv_add_watch_later.isSelected = activity.isAddedToWatchLater
        activity.tv_watch_later.setText(
            if (activity.isAddedToWatchLater) R.string.added_to_watch_later else R.string.watch_later
        )
    }

    /**
     * Sends a like or watch-later toggle and hands the server's new state to onToggled.
     */
    private fun toggle(call: Call<JsonObject>, onToggled: (JsonObject) -> Unit) {
        // Failures here only toast; the icons keep their previous state and no retry layout is
        // shown.
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    onToggled(body)
                } else {
                    createShortDurationToast(Constants.ERROR_RESPONSE)
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                if (t is NoConnectivityException) {
                    // Shows the exception's own message.
                    createShortDurationToast(t.message)
                } else {
                    createShortDurationToast(Constants.ERROR_RESPONSE)
                }
            }
        })
    }

    companion object {
        /**
         * The number of lines the description collapses to.
         */
        const val DESCRIPTION_LINES = 2
    }
}
