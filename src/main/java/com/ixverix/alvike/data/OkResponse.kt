/*
 * Serializable acknowledgement payload whose ok flag decodes as true when the key is absent.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

@Serializable
data class OkResponse(val ok: Boolean = true)
