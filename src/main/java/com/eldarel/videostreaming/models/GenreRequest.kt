/*
 * Bundles a list of language ids with one category string, both private.
 */
package com.eldarel.videostreaming.models

data class GenreRequest(
    private val language: List<Int>,
    private val category: String
)
