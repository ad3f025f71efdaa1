/*
 * Gson maps the JSON data list to bannerItems, which may be null, and genre to heading.
 */
package com.eldarel.videostreaming.models

import com.google.gson.annotations.SerializedName

data class BannerResponse(
    @SerializedName("data") val bannerItems: List<BannerItem>?,
    @SerializedName("genre") val heading: String
)
