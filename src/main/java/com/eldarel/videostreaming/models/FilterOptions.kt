/*
 * Bundles one genre id with a list of language ids.
 */
package com.eldarel.videostreaming.models

data class FilterOptions(
    private val genre_id: Int,
    private val language: List<Int>
)
