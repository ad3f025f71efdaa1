/*
 * Pairs a genre's numeric id with its name; ContentItem holds a list of these.
 */
package com.eldarel.videostreaming.models

data class Genre(
    val id: Int,
    val name: String,
)
