/*
 * Holds six device and network details as private strings, set only through the constructor.
 */
package com.eldarel.videostreaming.models

data class DeviceDetails(
    private val imei: String,
    private val sim: String,
    private val model: String,
    private val ip: String,
    private val ram: String,
    private val android_version: String,
)
