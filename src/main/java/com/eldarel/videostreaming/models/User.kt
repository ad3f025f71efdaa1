package com.eldarel.videostreaming.models

/**
 * Sent as a filter (category rows) or a search query, and read back as the signed-in user or as a
 * watch-later row. Gson leaves out the fields that are null.
 */
data class User(
    val filter_options: FilterOptions? = null,
    var query: String? = null,
    val later_movies: List<Content>? = null,
    val notebook_uid: String = "",
    val selected_language: ArrayList<Language>? = null
)
