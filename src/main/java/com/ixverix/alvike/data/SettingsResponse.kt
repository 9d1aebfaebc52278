/*
 * Serializable wrapper whose single settings field holds a StoreSettings value.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

@Serializable
data class SettingsResponse(val settings: StoreSettings)
