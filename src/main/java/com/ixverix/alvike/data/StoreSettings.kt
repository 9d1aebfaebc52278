package com.ixverix.alvike.data

import kotlinx.serialization.Serializable

/** Ajustes generales de la tienda: identidad, apariencia, pagos, entregas y pedidos. */
@Serializable
data class StoreSettings(
    // Identidad
    val storeName: String = "ALVIKE",
    val tagline: String = "Tienda de confianza en Guinea Ecuatorial",
    val logoUrl: String = "",
    // Cabecera (banner)
    val bannerUrl: String = "https://assets.example/img/banner.png",
    val bannerTitle: String = "ALVIKE",
    val bannerSubtitle: String = "Envíos a Guinea Ecuatorial",
    val announcement: String = "",
    // Apariencia
    val themeKey: String = "burdeos",
    val accentKey: String = "oro",
    val titleFont: String = "cinzel",
    // Contacto
    val trackingPhone: String = "",
    val whatsapp: String = "",
    val email: String = "",
    // Pago: dinero móvil
    val mobileMoneyProvider: String = "Dinero móvil",
    val mobileMoneyNumber: String = "",
    val mobileMoneyName: String = "",
    // Pago: transferencia bancaria
    val bankName: String = "",
    val bankAccount: String = "",
    val bankHolder: String = "",
    // Pago: en efectivo
    val cashPoint: String = "",
    // Condiciones de compra
    val reservePercent: Int = 50,
    val minOrder: Int = 20000,
    val minReserve: Int = 20000,
    val customizationFee: Int = 2000,
    val deliveryFee: Int = 0,
    // Entregas
    val deliveryTime: String = "Entrega en 3 a 7 días",
    val deliveryCities: List<String> = listOf("Malabo", "Bata"),
    val customizationInfo: String = ""
)
