/*
 * Wraps the account's validity dates in a single response object.
 */
package com.eldarel.videostreaming.models

data class AccountDetailsResponse(val date: ValidityDates)
