/*
 * Serializable device id and reference pair; neither has a default, so both are required.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

@Serializable
data class ReferenceRequest(val deviceId: String, val reference: String)
