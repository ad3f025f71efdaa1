/*
 * One category's payload: Gson reads the content list from data, which may be null, and the
 * heading from genre, alongside its language.
 */
package com.eldarel.videostreaming.models

import com.google.gson.annotations.SerializedName

data class CategoryContentResponse(
    @SerializedName("data")
    val contentItems: List<Content>?,
    @SerializedName("genre") val heading: String,
    @SerializedName("language") val language: String
)
