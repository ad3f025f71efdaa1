/*
 * Holds one content entry as parsed from JSON by Gson: its text, media and genre fields, counters,
 * like and watch-later flags, and an optional nested entry.
 */
package com.eldarel.videostreaming.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Properties without SerializedName, such as notebook_url or views, are matched to JSON keys by
 * their own names, so renaming one changes the key it reads.
 */
data class ContentItem(
    val notebook_button : Boolean = false,
    val notebook_url : String? = null,
    @SerializedName("watchlater")
    @Expose
    val isInWatchLater : Boolean = false ,
    val id: Int,
    var title: String,
    var description: String,
    var data: String? ,
    var thumbnail: String?,
    val language: String,
    var genre:List<Genre>,
    var category:String,
    var number:String?,
    var views: Int,
    @SerializedName("date_published")
    @Expose
    var datePublished : String? = null,
    @SerializedName("liked")
    @Expose
    var isLiked : Boolean ,
    val content:ContentItem? ,
    @SerializedName("total_likes")
    @Expose
    val totalLikes : Int ,
    @SerializedName("message")
    @Expose
    val msg: String? = null
)
