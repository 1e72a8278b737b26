@file:JvmName("MainActivityKt")

package org.pelbevo.metarecipebinder

// Constants for persistent storage
const val PREFS_NAME = "org.pelbevo.metarecipebinder"
/**
 * These key names identify stored values. Renaming one loses its saved value, and a new device id
 * would then be generated.
 */
const val KEY_DEVICE_UNIQUE_ID = "Device_Unique_Id"

const val KEY_DEVICE_NAME = "Device_Name"
const val KEY_USER    = "User"
const val KEY_COLLECTION = "Collection"

const val TAG = "org.pelbevo.metarecipebinder"

/**
 * Shown as the first line of the on-screen log.
 */
const val VERSION = "1.2.001 2025-03-30"
