package com.eldarel.videostreaming.models

/**
 * content is the id of the content the notification opens.
 */
data class Notification(val description: String, val content: Int)
