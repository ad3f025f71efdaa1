/*
 * Body of the view-all request: language ids, row heading and genre id.
 */
package com.eldarel.videostreaming.models

data class ViewAllRequest(
    private val language: List<Int>,
    private val heading: String,
    private val genre_id: Int
)
