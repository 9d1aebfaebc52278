/*
 * Holds one product record for serialization: catalog text, an integer price, media references,
 * visibility and stock flags, timestamps and review aggregates.
 */
package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode input missing any field, e.g.
 * filling section with "tienda" and published with true.
 */
@Serializable
data class Product(
    val id: String = "",
    val name: String = "",
    val description: String = "",
    val price: Int = 0,
    val section: String = "tienda",
    val category: String = "",
    val images: List<String> = emptyList(),
    val videoUrl: String? = null,
    val published: Boolean = true,
    val featured: Boolean = false,
    val soldOut: Boolean = false,
    val customizable: Boolean = false,
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L,
    val rating: Double = 0.0,
    val reviewCount: Int = 0
)
