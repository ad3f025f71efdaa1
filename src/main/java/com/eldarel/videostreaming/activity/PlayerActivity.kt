/*
 * Plays one content item, either audio or video, in an ExoPlayer view, and rearranges the screen
 * around it. onCreate reads the content id from the intent and calls updateContent, which asks the
 * API for the item and hands the reply to PlayerDataCallback. The audio player lives in
 * player_view and the video player in player_view_video, and both sit in companion fields so they
 * outlive the activity instance until a release method nulls them. The fullscreen button and back
 * press lock the orientation and enable a one-shot sensor listener, while onConfigurationChanged
 * and VideoOrientationCheck resize the video view and hide or show the details around it. Window
 * focus pauses and resumes playback through the shared playWhenReady, currentWindow and
 * playbackPosition fields, which are also applied whenever a player is built.
 */
package com.eldarel.videostreaming.activity

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.OrientationEventListener
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.eldarel.videostreaming.R
import com.eldarel.videostreaming.adapter.CategoryAdapter
import com.eldarel.videostreaming.helper.BaseActivity
import com.eldarel.videostreaming.helper.SharedPrefUtils
import com.eldarel.videostreaming.models.FilterOptions
import com.eldarel.videostreaming.models.User
import com.eldarel.videostreaming.network.ApiClient

import io.supercharge.shimmerlayout.ShimmerLayout

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.android.synthetic.main.activity_player.*

@Suppress("DEPRECATION")
class PlayerActivity : BaseActivity() {
    // Taken from the layout in onCreate and put back on player_view_video whenever the screen
    // returns to portrait, so the XML constraints come back.
    private lateinit var playerPortraitParams: ConstraintLayout.LayoutParams
    // Built again on every switch to landscape as a fixed pixel size from the display metrics,
    // with no constraints.
    private lateinit var playerLandscapeParams: ConstraintLayout.LayoutParams

    internal lateinit var categoryAdapter: CategoryAdapter
    private lateinit var orientationEventListener: OrientationEventListener
    // Parsed as the media URI by both initializers, and its suffix picks the layout path. If it is
    // null, toString() gives the text "null", which matches no extension and so takes the video
    // paths.
    var videoUrl: String? = null

    // Sent as the genre filter by updateRecyclerView.
    var genreId = 0
    override val isAfterLogin =
        true
    // Counts outstanding loads. showProgress adds one and hideProgress removes one, and the bar is
    // hidden only at zero. With two loads running the count goes 2, then 1 (bar stays), then 0
    // (bar hidden).
    private var loadingCount = AtomicInteger(0)

    // These three hold the playback state saved by pauseAudioPlayer or pauseVideoPlayer, and both
    // initializers apply them before prepare. Both players share them, so the last pause decides
    // what either player resumes with.
    private var playWhenReady = true
    private var currentWindow = 0
    private var playbackPosition: Long = 0
    private var contentId: Int = -1

    // Passes the content id to this activity through the intent.
    companion object {
        const val CONTENT_ID = "content_id"

        /**
         * Static, so the player survives a new activity instance. Only releaseAudioPlayer resets
         * it to null, and onWindowFocusChanged checks for null before using it.
         */
        @SuppressLint("StaticFieldLeak")
        var player: SimpleExoPlayer? = null

        @SuppressLint("StaticFieldLeak")
        var playerVideo: SimpleExoPlayer? = null
    }

    var isAddedToWatchLater = false
    var isLiked = false

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        // On Android P and later the window may draw into the display cutout along the short
        // edges, which lets landscape video reach the cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        iv_back.setOnClickListener { onBackPressed() }

        // When the extra is missing the id becomes 0, not the field's default of -1.
        contentId = intent.getIntExtra(CONTENT_ID, 0)
        playerPortraitParams =
            player_view.layoutParams as ConstraintLayout.LayoutParams
        playerPortraitParams =
            player_view_video.layoutParams as ConstraintLayout.LayoutParams

        // Starts the load before the orientation listener exists. The listener is only enabled
        // later by user actions, so this order does not matter to the listener.
        updateContent()

        // Once the device is held upright again, hand orientation back to the user/sensor.
        orientationEventListener =
            object : OrientationEventListener(this, SensorManager.SENSOR_DELAY_UI) {
                override fun onOrientationChanged(orientation: Int) {
                    // The listener reports degrees, or -1 when the device lies flat, which matches
                    // neither case. disable() makes it fire once per enable(). The fullscreen
                    // button and onBackPressed enable it again.
                    if (orientation == 0 || orientation == 180) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
                        disable()
                    }
                }
            }
    }


    // Shows the shimmer, builds the filter from genreId and the saved language ids, and queues the
    // request for page 1. By default the reply goes to a callback bound to this activity.
    fun updateRecyclerView(callback: UpdateRecyclerViewCallback = UpdateRecyclerViewCallback(this)) {
        showShimmer()
        val user = User(FilterOptions(genreId, SharedPrefUtils.getLanguageIds()))
        ApiClient.getApiInterface().getCategoryContent(user, 1)
            .enqueue(callback)
    }


    // Increments the loading count before the request is queued, so a later hideProgress can bring
    // the count back to zero.
    private fun updatePlayerData() {
        showProgress()
        ApiClient.getApiInterface().getparticular(contentId)
            .enqueue(PlayerDataCallback(this))
    }

    // Hours are not wrapped, so a duration of 90,000,000 ms prints as "25:00:00".
    private fun millisToHMS(timeInMillis: Long): String {
        var hmsFormat = ""

        // Under an hour the zero-padded hour count is "00" and the label is MM:SS. For example,
        // 3,725,000 ms gives "01:02:05", while 754,000 ms gives "12:34".
        if (String.format(
                "%02d",
                TimeUnit.MILLISECONDS.toHours(timeInMillis)
            ) == "00"
        ) {
            hmsFormat = String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(timeInMillis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(timeInMillis) % TimeUnit.MINUTES.toSeconds(1)
            )
        } else {
            hmsFormat = String.format(
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(timeInMillis),
                TimeUnit.MILLISECONDS.toMinutes(timeInMillis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(timeInMillis) % TimeUnit.MINUTES.toSeconds(1)
            )
        }

        return hmsFormat
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // The suffix check is case sensitive, so ".MP3" is treated as video. Audio items keep
        // their layout on rotation.
        if (videoUrl.toString().endsWith(".mp3") || videoUrl.toString()
                .endsWith(".aac") || videoUrl.toString().endsWith(".wav") || videoUrl.toString()
                .endsWith(".flac")
        ) {

        } else {

            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // On P and later the system status_bar_height dimension is added to the width. For
                // example, 2208 px plus 63 px gives 2271 px.
                val height = resources.displayMetrics.heightPixels
                var width = resources.displayMetrics.widthPixels

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    width += resources.getDimensionPixelSize(
                        resources.getIdentifier(
                            "status_bar_height",
                            "dimen",
                            "android"
                        )
                    )
                }

                playerLandscapeParams =
                    ConstraintLayout.LayoutParams(width, height)

                // The fixed-size params replace the portrait constraints until the portrait branch
                // restores the saved object.
                player_view_video.layoutParams = playerLandscapeParams
                audioPlayerIdGroup.visibility = View.GONE
                videoPlayerIdGroup.visibility = View.VISIBLE
                playerGlitchIdGroup.visibility = View.GONE
                otherIdGroup.visibility = View.GONE
                ll_content_desc_full.visibility = View.GONE
                ll_content_desc.visibility = View.GONE
                tv_content_desc.visibility = View.GONE
                tv_read_more.visibility = View.GONE
                tv_time.visibility = View.GONE
                tv_language.visibility = View.GONE
                iv_like.visibility = View.GONE
                iv_add_watch_later.visibility = View.GONE
                tv_like.visibility = View.GONE
                tv_watch_later.visibility = View.GONE
                divider_below_like.visibility = View.GONE
                divider_below_timings.visibility = View.GONE
                time_language_seperator.visibility = View.GONE
                toggleFullScreen(true)
                iv_fullscreen.setImageResource(R.drawable.exo_controls_fullscreen_exit)
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                audioPlayerIdGroup.visibility = View.GONE
                videoPlayerIdGroup.visibility = View.VISIBLE
                playerGlitchIdGroup.visibility = View.VISIBLE
                otherIdGroup.visibility = View.VISIBLE
                ll_content_desc_full.visibility = View.VISIBLE
                ll_content_desc.visibility = View.VISIBLE
                tv_content_desc.visibility = View.VISIBLE
                tv_read_more.visibility = View.VISIBLE
                tv_time.visibility = View.VISIBLE
                tv_language.visibility = View.VISIBLE
                iv_like.visibility = View.VISIBLE
                iv_add_watch_later.visibility = View.VISIBLE
                tv_like.visibility = View.VISIBLE
                tv_watch_later.visibility = View.VISIBLE
                divider_below_like.visibility = View.VISIBLE
                divider_below_timings.visibility = View.VISIBLE
                time_language_seperator.visibility = View.VISIBLE

                player_view_video.layoutParams = playerPortraitParams
                toggleFullScreen(false)
                iv_fullscreen.setImageResource(R.drawable.exo_controls_fullscreen_enter)
            }
        }
    }

    // A fresh counter drops any count left from an earlier load, so the bar cannot stay up because
    // of stale increments.
    internal fun updateContent() {
        loadingCount = AtomicInteger(0)
        updatePlayerData()
    }

    // Builds a new player on every call without releasing the previous one.
    // reInitializeAudioPlayer releases first.
    internal fun initializeAudioPlayer() {
        player = SimpleExoPlayer.Builder(this).build()
        player_view.player = player
        val uri = Uri.parse(videoUrl)

        player_view.controllerAutoShow = true
        player_view.controllerHideOnTouch = false
        player_view.useController = true
        // A timeout of 0, together with hide-on-touch turned off, keeps the audio controls on
        // screen once they are shown.
        player_view.controllerShowTimeoutMs = 0
        audioPlayerIdGroup.visibility = View.VISIBLE
        videoPlayerIdGroup.visibility = View.INVISIBLE
        playerGlitchIdGroup.visibility = View.GONE
        otherIdGroup.visibility = View.VISIBLE
        iv_back.visibility = View.VISIBLE
        tv_content_name.visibility = View.VISIBLE
        iv_back.setImageDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.ic_cp_player_minimize
            )
        )
        // playWhenReady and the seek are set before prepare, and prepare runs with resetPosition
        // false, so the saved window and position are kept. For example, a pause at 42,000 ms
        // resumes from 42,000 ms.
        val mediaSource: MediaSource = buildMediaSource(uri)
        player?.playWhenReady = playWhenReady
        player?.seekTo(currentWindow, playbackPosition)
        player?.prepare(mediaSource, false, false)
        player?.videoScalingMode =
            C.VIDEO_SCALING_MODE_SCALE_TO_FIT
        player_view.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)

        // The title and back button follow the controller's visibility.
        player_view.setControllerVisibilityListener(PlayerControlView.VisibilityListener { visibility ->
            if (visibility == View.VISIBLE) {
                tv_content_name.visibility = View.VISIBLE
                iv_back.visibility = View.VISIBLE
            } else {
                tv_content_name.visibility = View.GONE
                iv_back.visibility = View.GONE
            }
        })

        // The screen is kept on only while audio is actually playing.
        player?.addListener(object : Player.EventListener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)

                if (playbackState == Player.STATE_READY) {
                    // Fills the duration label only on the first ready state. The blank check
                    // stops later ready events from rewriting it.
                    if (tv_time.text.isNullOrBlank()) {
                        tv_time.text = player?.duration?.let { millisToHMS(it) }
                    }
                }

                // Buffering state, onLoadingChanged and hideProgress all write the same progress
                // bar, so whichever event comes last decides its visibility.
                if (playbackState == Player.STATE_BUFFERING) {
                    progressBsnlPlayer.visibility = View.VISIBLE
                } else {
                    progressBsnlPlayer.visibility = View.GONE

                }
            }

            override fun onLoadingChanged(isLoading: Boolean) {
                if (isLoading) {
                    progressBsnlPlayer.visibility = View.VISIBLE
                } else {
                    progressBsnlPlayer.visibility = View.GONE

                }
            }
        })
    }

    // Releases before building again, so two audio players never exist at once.
    fun reInitializeAudioPlayer() {
        releaseAudioPlayer()
        initializeAudioPlayer()
    }

    // Builds a new video player on every call. reInitializeVideoPlayer releases the old one first.
    internal fun initializeVideoPlayer() {
        profile_image.visibility = View.GONE
        playerVideo = SimpleExoPlayer.Builder(this).build()
        player_view_video.player = playerVideo
        player_view_video.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL


        val uri = Uri.parse(videoUrl)
        // Only these case-sensitive suffixes rearrange the views. Any other URI still gets a
        // prepared player but keeps the current layout.
        if (uri.toString().endsWith(".mp4") || uri.toString().endsWith(".mov")
            || uri.toString()
                .endsWith(".flv") || uri.toString().endsWith(".avi")
        ) {
            audioPlayerIdGroup.visibility = View.GONE
            videoPlayerIdGroup.visibility = View.VISIBLE
            playerGlitchIdGroup.visibility = View.VISIBLE
            otherIdGroup.visibility = View.VISIBLE
            ll_content_desc_full.visibility = View.VISIBLE
            tv_content_desc.visibility = View.VISIBLE
            tv_content_name.visibility = View.GONE
            tv_content_name.setTextColor(resources.getColor(R.color.trans))
            iv_fullscreen.visibility = View.VISIBLE
            tv_read_more.visibility = View.VISIBLE
            tv_time.visibility = View.VISIBLE
            tv_language.visibility = View.VISIBLE
            iv_like.visibility = View.VISIBLE
            iv_add_watch_later.visibility = View.VISIBLE
            tv_like.visibility = View.VISIBLE
            tv_watch_later.visibility = View.VISIBLE
            divider_below_like.visibility = View.VISIBLE
            divider_below_timings.visibility = View.VISIBLE
            time_language_seperator.visibility = View.VISIBLE
            iv_back.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_cp_player_minimize_grey
                )
            )

            player_view!!.controllerAutoShow = false
            player_view!!.controllerHideOnTouch = true
            player_view!!.useController = true
            Log.d("TAGGG", "else if${uri.toString()}")
        }
        // Same order as the audio player: playWhenReady, then seek, then prepare without resetting
        // the position.
        val mediaSource: MediaSource = buildMediaSource(uri)
        playerVideo?.playWhenReady = playWhenReady
        playerVideo?.seekTo(currentWindow, playbackPosition)
        playerVideo?.prepare(mediaSource, false, false)
        playerVideo?.videoScalingMode =
            C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
        player_view_video.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        player_view_video.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)

        // Besides the title and back button, the fullscreen button also shows and hides with the
        // video controls.
        player_view_video.setControllerVisibilityListener(
            PlayerControlView.VisibilityListener { visibility ->
                if (visibility == View.VISIBLE) {
                    tv_content_name.visibility = View.VISIBLE
                    iv_back.visibility = View.VISIBLE
                    iv_fullscreen.visibility = View.VISIBLE
                } else {
                    tv_content_name.visibility = View.GONE
                    iv_back.visibility = View.GONE
                    iv_fullscreen.visibility = View.GONE
                }
            })

        // Locks to landscape from portrait, or to portrait otherwise, then enables the one-shot
        // listener. The listener gives orientation back to the user as soon as the sensor reads 0
        // or 180 degrees.
        iv_fullscreen.setOnClickListener {
            requestedOrientation = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

            orientationEventListener.enable()
        }


        playerVideo?.addListener(object : Player.EventListener {
            // The screen is kept on only while video is actually playing.
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)

                if (playbackState == Player.STATE_READY) {
                    // Like the audio listener, this sets the duration label only once, on the
                    // first ready state, while the label is still blank.
                    if (tv_time.text.isNullOrBlank()) {
                        tv_time.text = playerVideo?.duration?.let { millisToHMS(it) }
                    }
                }

                if (playbackState == Player.STATE_BUFFERING) {
                    progressBsnlPlayer.visibility = View.VISIBLE
                } else {
                    progressBsnlPlayer.visibility = View.GONE

                }
            }

            override fun onLoadingChanged(isLoading: Boolean) {
                if (isLoading) {
                    progressBsnlPlayer.visibility = View.VISIBLE
                } else {
                    progressBsnlPlayer.visibility = View.GONE

                }
            }
        })

    }


    // Releases before building again, so two video players never exist at once.
    fun reInitializeVideoPlayer() {
        releaseVideoPlayer()
        initializeVideoPlayer()
    }

    // Releasing and nulling the static field lets the null checks elsewhere skip a player that is
    // gone.
    fun releaseAudioPlayer() {
        if (player != null) {
            if (player != null) player!!.release()
            player = null
        } else if (player != null) {
            if (player!!.isPlaying) {
                if (player != null) player!!.release()
                player = null
            } else {
                if (player != null) player!!.release()
                player = null
            }
        }
    }

    // Releases the video player and clears its static field, in the same way as
    // releaseAudioPlayer.
    fun releaseVideoPlayer() {
        if (playerVideo != null) {
            if (playerVideo != null) playerVideo!!.release()
            playerVideo = null
        } else if (playerVideo != null) {
            if (playerVideo!!.isPlaying) {
                if (playerVideo != null) playerVideo!!.release()
                playerVideo = null
            } else {
                if (playerVideo != null) playerVideo!!.release()
                playerVideo = null
            }
        }
    }

    // Back in portrait releases the audio player and starts MainActivity with CLEAR_TOP and
    // SINGLE_TOP. An existing MainActivity instance is brought forward and the activities above it
    // in the task are finished. Back in landscape does not leave: it locks to portrait and enables
    // the listener.
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            releaseAudioPlayer()
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            orientationEventListener.enable()

        }
    }

    // Releases both players and stops the sensor listener before the base class tears down the
    // activity.
    override fun onDestroy() {
        releaseAudioPlayer()
        releaseVideoPlayer()
        orientationEventListener.disable()
        super.onDestroy()
    }

    // A call without a matching showProgress pushes the count below zero, so it never reaches zero
    // and the bar is left as it is.
    fun hideProgress() {
        if (loadingCount.decrementAndGet() == 0) {
            val bsnlProgress = findViewById<ProgressBar>(R.id.progressBsnlPlayer)
            bsnlProgress?.visibility = View.GONE
        }
    }

    private fun showProgress() {
        val bsnlProgress = findViewById<ProgressBar>(R.id.progressBsnlPlayer)
        bsnlProgress.visibility = View.VISIBLE
        loadingCount.incrementAndGet()
    }

    // Fullscreen clears FORCE_NOT_FULLSCREEN and sets FULLSCREEN and TRANSLUCENT_STATUS, and
    // leaving fullscreen reverses all three flags.
    private fun toggleFullScreen(isFullScreen: Boolean) {
        if (isFullScreen) {

            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        } else {

            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    // Applies the portrait or landscape layout for the current configuration without a rotation
    // event. Unlike onConfigurationChanged, it does not check the URL's extension.
    fun VideoOrientationCheck() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            audioPlayerIdGroup.visibility = View.GONE
            videoPlayerIdGroup.visibility = View.VISIBLE
            playerGlitchIdGroup.visibility = View.VISIBLE
            otherIdGroup.visibility = View.VISIBLE
            ll_content_desc_full.visibility = View.VISIBLE
            ll_content_desc.visibility = View.VISIBLE
            tv_content_desc.visibility = View.VISIBLE
            tv_read_more.visibility = View.VISIBLE
            tv_time.visibility = View.VISIBLE
            tv_language.visibility = View.VISIBLE
            iv_like.visibility = View.VISIBLE
            iv_add_watch_later.visibility = View.VISIBLE
            tv_like.visibility = View.VISIBLE
            tv_watch_later.visibility = View.VISIBLE
            divider_below_like.visibility = View.VISIBLE
            divider_below_timings.visibility = View.VISIBLE
            time_language_seperator.visibility = View.VISIBLE

            player_view_video.layoutParams = playerPortraitParams
            toggleFullScreen(false)
            iv_fullscreen.setImageResource(R.drawable.exo_controls_fullscreen_enter)
        } else {

            val height = resources.displayMetrics.heightPixels
            var width = resources.displayMetrics.widthPixels

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                width += resources.getDimensionPixelSize(
                    resources.getIdentifier(
                        "status_bar_height",
                        "dimen",
                        "android"
                    )
                )
            }

            playerLandscapeParams =
                ConstraintLayout.LayoutParams(width, height)

            player_view_video.layoutParams = playerLandscapeParams
            audioPlayerIdGroup.visibility = View.GONE
            videoPlayerIdGroup.visibility = View.VISIBLE
            playerGlitchIdGroup.visibility = View.GONE
            otherIdGroup.visibility = View.GONE
            ll_content_desc_full.visibility = View.GONE
            ll_content_desc.visibility = View.GONE
            tv_content_desc.visibility = View.GONE
            tv_read_more.visibility = View.GONE
            tv_time.visibility = View.GONE
            tv_language.visibility = View.GONE
            iv_like.visibility = View.GONE
            iv_add_watch_later.visibility = View.GONE
            tv_like.visibility = View.GONE
            tv_watch_later.visibility = View.GONE
            divider_below_like.visibility = View.GONE
            divider_below_timings.visibility = View.GONE
            time_language_seperator.visibility = View.GONE
            toggleFullScreen(true)
            iv_fullscreen.setImageResource(R.drawable.exo_controls_fullscreen_exit)
        }
    }

    // Uses a progressive source, meaning a single media file, loaded through a default data source
    // whose user agent is the app_name string.
    private fun buildMediaSource(uri: Uri): MediaSource {
        return ProgressiveMediaSource.Factory(
            DefaultDataSourceFactory(this, getString(R.string.app_name))
        ).createMediaSource(uri)
    }

    internal fun expandTextView(tv: TextView) {
        // Animates maxLines up to the text's current line count over 100 ms.
        val animation = ObjectAnimator.ofInt(tv, "maxLines", tv.lineCount)
        animation.duration = 100
        animation.start()
    }

    internal fun collapseTextView(tv: TextView, numLines: Int) {
        // The 1 ms duration makes the collapse take effect almost at once.
        val animation = ObjectAnimator.ofInt(tv, "maxLines", numLines)
        animation.duration = 1
        animation.start()
    }

    private var isDescTextViewExpanded = false
    private var isDescTextViewExpandedClick = false


    /**
     * Shows the shimmer placeholder and starts its animation.
     */
    fun showShimmer() {
        // Looks the view up on every call and does nothing if the layout has no
        // shimmer_layout_player.
        if (findViewById<ShimmerLayout>(R.id.shimmer_layout_player) != null) {
            findViewById<ShimmerLayout>(R.id.shimmer_layout_player).visibility = View.VISIBLE
            findViewById<ShimmerLayout>(R.id.shimmer_layout_player).startShimmerAnimation();
        }
    }

    /**
     * Stop Shimmer Layout
     */
    fun hideShimmer() {
        if (findViewById<ShimmerLayout>(R.id.shimmer_layout_player) != null) {
            findViewById<ShimmerLayout>(R.id.shimmer_layout_player).stopShimmerAnimation();
            findViewById<ShimmerLayout>(R.id.shimmer_layout_player).visibility = View.GONE
        }
    }

    /**
     * adds a new Shimmer Layout to dynamic content container.
     */
    fun DynamicShimmerLayout() {
        // Inflating without attaching and then calling addView gives the placeholder the
        // container's layout params. Each call adds another placeholder, and nothing here removes
        // them.
        val container = findViewById<LinearLayout>(R.id.dynamic_content)
        layoutInflater.inflate(
            R.layout.shimmer_placeholder_song,
            container, false
        ).also { shimmerLayout ->
            container.addView(shimmerLayout)
        }
    }

    /**
     * Remembers the video player's state and pauses it.
     */
    fun pauseVideoPlayer() {
        // Requires playerVideo to be non-null. playWhenReady is saved before it is forced to
        // false, so regaining focus restores what the user had chosen.
        playWhenReady = playerVideo!!.playWhenReady
        playbackPosition = playerVideo!!.currentPosition
        currentWindow = playerVideo!!.currentWindowIndex
        playerVideo!!.playWhenReady = false
    }

    fun pauseAudioPlayer() {
        // Requires player to be non-null, and saves its state into the same fields the video
        // player uses.
        playWhenReady = player!!.playWhenReady
        playbackPosition = player!!.currentPosition
        currentWindow = player!!.currentWindowIndex
        player!!.playWhenReady = false
    }

    override fun onResume() {
        super.onResume()
        Log.d("onresume---->", "onresume")

    }

    override fun onPause() {
        super.onPause()
        Log.d("onpause---->", player.toString())
    }

    override fun onStop() {
        super.onStop()
        Log.d("onpause---->", "onstop")

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        Log.d("onpause---->", hasFocus.toString())
        Log.d("onpause---->", player.toString())
        // Playback follows window focus. A dialog or the notification shade pauses both players,
        // and getting focus back resumes them only if they were playing when it was lost.
        if (player != null) {
            // On focus loss, if both players exist, the audio state is saved first and then
            // overwritten by the video state. On focus gain, playWhenReady holds the last saved
            // value, or true if neither player has been paused yet.
            if (hasFocus) player!!.playWhenReady = playWhenReady else pauseAudioPlayer()
        }
        if (playerVideo != null) {
            if (hasFocus) playerVideo!!.playWhenReady = playWhenReady else pauseVideoPlayer()
        }

    }


}
