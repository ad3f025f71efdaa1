/*
 * One content item as parsed from JSON, with its language, genres, like and watch-later state and
 * an optional nested ContentItem.
 */
package com.eldarel.videostreaming.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Content(
    val notebook_button: Boolean = false,
    val notebook_url: String? = null,
    @Expose
    @SerializedName("watchlater")
    val isInWatchLater: Boolean = false,
    val id: Int,
    var title: String,
    var description: String,
    var data: String?,
    var thumbnail: String?,
    val language: Language,
    var genre: List<Genre>,
    var category: String,
    var number: String?,
    var views: Int,
    @Expose @SerializedName("date_published") var datePublished: String? = null,
    @Expose @SerializedName("liked") var isLiked: Boolean,
    val content: ContentItem?,
    @Expose @SerializedName("total_likes") val totalLikes: Int,
    @Expose @SerializedName("message") val msg: String? = null,
)
