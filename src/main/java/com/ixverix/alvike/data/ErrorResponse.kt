package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

/** Cuerpo de error del backend: `{"error": "..."}`. */
@Serializable
data class ErrorResponse(val error: String = "")
