/*
 * One banner for Gson; banner_pic maps to bannerPic, and every field has a default.
 */
package com.eldarel.videostreaming.models

import com.google.gson.annotations.SerializedName

data class BannerItem(
    val id: Int = 0,
    @SerializedName("banner_pic") val bannerPic: String? = null,
    val content: Content? = null
)
