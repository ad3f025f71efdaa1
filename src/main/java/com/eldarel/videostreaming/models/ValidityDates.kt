/*
 * Days of validity left plus the recharge start and end dates, kept as the strings sent.
 */
package com.eldarel.videostreaming.models

data class ValidityDates(
    val validity_left: Int,
    val recharge_start_date: String,
    val recharge_end_date: String
)
