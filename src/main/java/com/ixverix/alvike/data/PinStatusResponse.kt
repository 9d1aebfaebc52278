/*
 * Serializable flag telling whether a PIN is set; a missing field decodes as false.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

@Serializable
data class PinStatusResponse(val pinSet: Boolean = false)
