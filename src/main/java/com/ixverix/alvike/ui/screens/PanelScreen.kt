/*
 * Builds the Panel tab: a form that edits the customer's saved profile, a card of shortcuts and an
 * owner card that changes with the admin PIN state. The form keeps local drafts seeded from
 * appVm.profile and compares a trimmed draft with the saved profile to decide whether saving is
 * enabled. After saveProfile, it shows a snackbar through a coroutine scope. When adminVm.pin is
 * null, nobody is signed in as owner, so only the login button appears; otherwise the admin routes
 * and a logout button are shown. PanelLink draws each shortcut row.
 */
package com.ixverix.alvike.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.ixverix.alvike.data.CustomerProfile
import com.ixverix.alvike.ui.components.AppTextField
import com.ixverix.alvike.ui.components.CardTitle
import com.ixverix.alvike.ui.components.ChoiceField
import com.ixverix.alvike.ui.components.GoldButton
import com.ixverix.alvike.ui.components.GoldOutlineButton
import com.ixverix.alvike.ui.components.GoldTitle
import com.ixverix.alvike.ui.components.SurfaceCard
import com.ixverix.alvike.ui.components.atmosphere
import com.ixverix.alvike.ui.components.pressable
import com.ixverix.alvike.ui.navigation.Routes
import com.ixverix.alvike.ui.theme.LocalAlvike
import com.ixverix.alvike.ui.viewmodel.AdminViewModel
import com.ixverix.alvike.ui.viewmodel.AppViewModel
import kotlinx.coroutines.launch

/**
 * Panel: the customer's saved data (it fills the checkout), the ways to favorites, community and
 * custom products, and the owner's area, which asks for the PIN first.
 */
@Composable
fun PanelScreen(nav: NavHostController, appVm: AppViewModel, adminVm: AdminViewModel) {
    val palette = LocalAlvike.current
    val profile by appVm.profile.collectAsStateWithLifecycle()
    val settings by appVm.settings.collectAsStateWithLifecycle()
    val pin by adminVm.pin.collectAsStateWithLifecycle()
    // The scope belongs to this composition and is used only to launch the suspending showSnackbar
    // from the click handler.
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // The drafts start again from the saved profile whenever it changes.
    var name by rememberSaveable(profile) { mutableStateOf(profile.name) }
    // Because the drafts are keyed on profile, any new saved profile, including the one emitted
    // after a save, replaces all four drafts and discards unsaved edits.
    var phone by rememberSaveable(profile) { mutableStateOf(profile.phone) }
    var city by rememberSaveable(profile) { mutableStateOf(profile.city) }
    var address by rememberSaveable(profile) { mutableStateOf(profile.address) }
    // The draft is rebuilt on every recomposition from the current fields. Name, phone and address
    // are trimmed, but city is not, since it is picked from a list. As a result, edits that only
    // add spaces at either end leave the draft's values unchanged.
    val draft = CustomerProfile(name.trim(), phone.trim(), city, address.trim())

    // statusBarsPadding comes after verticalScroll in the column's modifier chain, so the status
    // bar gap belongs to the scrolled content and scrolls away with the title.
    Scaffold(
        modifier = Modifier.atmosphere(),
        containerColor = Color.Transparent,
        snackbarHost = { SnackbarHost(snackbar) },
    ) { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState())
                .statusBarsPadding().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Column {
                GoldTitle("Mi panel", size = 28.sp)
                Text("Tus datos y accesos", color = palette.muted, style = MaterialTheme.typography.bodySmall)
            }
            SurfaceCard {
                CardTitle("Mis datos", "Rellenan tus pedidos automáticamente")
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The name is cut to 80 characters.
                    AppTextField(name, { name = it.take(80) }, label = "Nombre completo", leadingIcon = Icons.Filled.Person,
                        capitalization = KeyboardCapitalization.Words)
                    // The phone keeps only digits, plus signs and spaces, up to 20 characters:
                    // typing +34 600-12-34 yields +34 6001234.
                    AppTextField(phone, { v -> phone = v.filter { it.isDigit() || it in "+ " }.take(20) }, label = "Teléfono",
                        leadingIcon = Icons.Filled.Phone, keyboardType = KeyboardType.Phone)
                    // The city options come from the delivery cities in the settings.
                    ChoiceField(city, "Ciudad", settings.deliveryCities, { city = it },
                        leadingIcon = Icons.Filled.LocationOn, placeholder = "Elige tu ciudad")
                    // The address is cut to 300 characters.
                    AppTextField(address, { address = it.take(300) }, label = "Barrio o dirección", leadingIcon = Icons.Filled.Home)
                    // Saving passes the trimmed draft, then shows Datos guardados right after the
                    // call. The snackbar is launched in the scope because showSnackbar suspends
                    // until the snackbar is dismissed. The button is enabled only while the draft
                    // differs from the saved profile by equals.
                    GoldButton(
                        "Guardar mis datos",
                        onClick = {
                            appVm.saveProfile(draft)
                            scope.launch { snackbar.showSnackbar("Datos guardados") }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = draft != profile,
                    )
                }
            }
            SurfaceCard {
                CardTitle("Accesos")
                PanelLink(Icons.Filled.Favorite, "Mis favoritos") { nav.navigate(Routes.FAVORITES) }
                PanelLink(Icons.Filled.Forum, "Comunidad") { nav.navigate(Routes.COMMUNITY) }
                PanelLink(Icons.Filled.Brush, "Personalizados") { nav.navigate(Routes.CUSTOM) }
            }
            SurfaceCard {
                // A null pin means there is no owner session, and both the subtitle and the card's
                // contents switch on it.
                CardTitle("Zona de la tienda", if (pin == null) "Solo para la administración" else "Sesión iniciada")
                if (pin == null) {
                    // Without a session, the only thing offered here is the route to the login
                    // screen.
                    GoldOutlineButton("Entrar como administrador", onClick = { nav.navigate(Routes.ADMIN_LOGIN) },
                        modifier = Modifier.fillMaxWidth(), icon = Icons.Filled.Lock)
                } else {
                    // With a session, each admin area opens by pushing its route, and the list
                    // ends with a logout button that calls adminVm.logout directly.
                    PanelLink(Icons.Filled.Inventory2, "Productos") { nav.navigate(Routes.ADMIN_PRODUCTS) }
                    PanelLink(Icons.AutoMirrored.Filled.ReceiptLong, "Pedidos de clientes") { nav.navigate(Routes.ADMIN_ORDERS) }
                    PanelLink(Icons.Filled.PhotoLibrary, "Publicaciones") { nav.navigate(Routes.ADMIN_POSTS) }
                    PanelLink(Icons.Filled.Palette, "Diseño de la app") { nav.navigate(Routes.ADMIN_DESIGN) }
                    PanelLink(Icons.Filled.Storefront, "Datos del negocio") { nav.navigate(Routes.ADMIN_BUSINESS) }
                    PanelLink(Icons.Filled.Key, "Cambiar PIN") { nav.navigate(Routes.ADMIN_PIN) }
                    GoldOutlineButton("Cerrar sesión", onClick = adminVm::logout,
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp), icon = Icons.AutoMirrored.Filled.Logout)
                }
            }
        }
    }
}

/**
 * One full-width shortcut row with a gold icon, a label that takes the spare width, and a chevron
 * at the end. Clipping comes first, so whatever later modifiers draw stays within the 12dp rounded
 * corners.
 */
@Composable
private fun PanelLink(icon: ImageVector, label: String, onClick: () -> Unit) {
    val palette = LocalAlvike.current
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).pressable(onClick).padding(vertical = 12.dp, horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = palette.gold)
        Spacer(Modifier.width(12.dp))
        Text(label, color = palette.text, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = palette.muted)
    }
}
