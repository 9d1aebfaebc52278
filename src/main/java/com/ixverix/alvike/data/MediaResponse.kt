package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

/** URL of an uploaded file; a relative one is resolved with AlvikeApi.absolute. */
@Serializable
data class MediaResponse(val url: String)
