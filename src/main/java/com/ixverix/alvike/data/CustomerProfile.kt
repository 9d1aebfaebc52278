package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

/** Datos del cliente guardados en el dispositivo; rellenan el checkout. */
@Serializable
data class CustomerProfile(
    val name: String = "",
    val phone: String = "",
    val city: String = "",
    val address: String = "",
)
