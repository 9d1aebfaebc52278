/*
 * Persists app state in one private SharedPreferences file: JSON strings for the bootstrap
 * snapshot, profile and cart, a string set for favorites, and plain strings for the PIN and device
 * id. No value is cached in memory, so every property access reads or writes preferences. Each
 * JSON read runs inside runCatching, so a corrupt or outdated entry falls back to null, the
 * default profile or an empty cart instead of throwing. Writes go through the androidx edit
 * extension, which applies them asynchronously by default.
 */
package com.ixverix.alvike.data

import android.content.Context
import androidx.core.content.edit
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.util.UUID

/**
 * What the app keeps on the device across restarts, in one SharedPreferences file: the last
 * bootstrap snapshot, favorites, the customer profile, the cart, the admin PIN and a device id.
 */
class LocalStore(context: Context, private val json: Json) {

    private val prefs = context.getSharedPreferences("alvike", Context.MODE_PRIVATE)

    /** Null when nothing was saved yet or the saved snapshot no longer decodes. */
    fun readBootstrap(): BootstrapResponse? =
        prefs.getString(KEY_BOOTSTRAP, null)?.let { runCatching { json.decodeFromString<BootstrapResponse>(it) }.getOrNull() }

    fun writeBootstrap(b: BootstrapResponse) = prefs.edit { putString(KEY_BOOTSTRAP, json.encodeToString(b)) }

    /**
     * The set from getStringSet is copied with toSet, so callers never hold the instance that
     * preferences returned.
     */
    var favorites: Set<String>
        get() = prefs.getStringSet(KEY_FAVORITES, null)?.toSet() ?: emptySet()
        set(value) = prefs.edit { putStringSet(KEY_FAVORITES, value) }

    var profile: CustomerProfile
        get() = prefs.getString(KEY_PROFILE, null)
            ?.let { runCatching { json.decodeFromString<CustomerProfile>(it) }.getOrNull() } ?: CustomerProfile()
        set(value) = prefs.edit { putString(KEY_PROFILE, json.encodeToString(value)) }

    var cart: List<CartItem>
        get() = prefs.getString(KEY_CART, null)
            ?.let { runCatching { json.decodeFromString(ListSerializer(CartItem.serializer()), it) }.getOrNull() } ?: emptyList()
        set(value) = prefs.edit { putString(KEY_CART, json.encodeToString(ListSerializer(CartItem.serializer()), value)) }

    /** Made once, on first use, and kept. */
    val deviceId: String by lazy {
        // The first access either reads a saved id or creates a random UUID and saves it. Later
        // accesses on this instance come from lazy, and a new process reads the saved value back.
        prefs.getString(KEY_DEVICE, null) ?: UUID.randomUUID().toString().also { id -> prefs.edit { putString(KEY_DEVICE, id) } }
    }

    var adminPin: String?
        get() = prefs.getString(KEY_PIN, null)
        set(value) = prefs.edit { if (value == null) remove(KEY_PIN) else putString(KEY_PIN, value) }

    private companion object {
        const val KEY_BOOTSTRAP = "bootstrap"
        const val KEY_FAVORITES = "favorites"
        const val KEY_PROFILE = "profile"
        const val KEY_CART = "cart"
        const val KEY_DEVICE = "deviceId"
        const val KEY_PIN = "adminPin"
    }
}
