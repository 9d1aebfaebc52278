/*
 * Lets the store admin edit a draft of the shop's StoreSettings and save it: the name, tagline and
 * logo, the home banner image and texts, the customer notice, and the theme, accent and title-font
 * keys. The draft lives in a SettingsEditorViewModel stored under the key "design" and seeded once
 * from AdminViewModel.settings. Every field edit and every finished upload goes through
 * editorVm.update as a copy of the current draft. Images go from the system photo picker through
 * AdminViewModel.upload, and only the returned URL lands in the draft. Saving first checks for a
 * blank name, then hands the draft state, the snackbar and the saving flag to saveDesignSettings,
 * and it is blocked while any upload runs.
 */
package com.ixverix.alvike.ui.screens.admin

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.ixverix.alvike.data.StoreSettings
import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.ui.components.AppTextField
import com.ixverix.alvike.ui.components.CardTitle
import com.ixverix.alvike.ui.components.DetailTopBar
import com.ixverix.alvike.ui.components.GoldButton
import com.ixverix.alvike.ui.components.GoldChip
import com.ixverix.alvike.ui.components.GoldOutlineButton
import com.ixverix.alvike.ui.components.NetImage
import com.ixverix.alvike.ui.components.SurfaceCard
import com.ixverix.alvike.ui.components.atmosphere
import com.ixverix.alvike.ui.theme.AccentOptions
import com.ixverix.alvike.ui.theme.FontOptions
import com.ixverix.alvike.ui.theme.LocalAlvike
import com.ixverix.alvike.ui.theme.ThemeOptions
import com.ixverix.alvike.ui.viewmodel.AdminViewModel
import com.ixverix.alvike.ui.viewmodel.SettingsEditorViewModel
import kotlinx.coroutines.launch

/** Diseño de la tienda: identidad, cabecera, aviso y apariencia, que ven todos los clientes. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AdminDesignScreen(nav: NavHostController, vm: AdminViewModel) {
    // The draft starts from the settings as they are when the screen opens. Once saved, the
    // repository applies them, so the theme and texts change app-wide at once.
    val editorVm: SettingsEditorViewModel = viewModel(
        key = "design",
        initializer = { SettingsEditorViewModel(vm.settings.value) },
    )
    // The State object is kept as well as the delegated value. saveDesignSettings receives the
    // State, so it reads the draft at the moment it runs rather than a value captured at the
    // click.
    val draftState = editorVm.draft.collectAsStateWithLifecycle()
    val draft by draftState
    val colors = LocalAlvike.current
    // Coroutines launched from this scope are cancelled when the screen leaves the composition.
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // This is held as a MutableState object, not a delegated var, so the flag itself can be handed
    // to saveDesignSettings. The save button reads it for its loading look.
    val saving = remember { mutableStateOf(false) }
    // Counts the uploads in flight; the pick buttons and the save button are enabled only at zero.
    // For example, picking a logo raises it to 1 and disables all three buttons until that upload
    // returns.
    var uploads by remember { mutableIntStateOf(0) }

    // As in the product editor: the counter disables saving until every upload has finished, and
    // a failed upload shows its message and leaves the draft unchanged.
    fun uploadImage(uri: Uri?, set: (StoreSettings, String) -> StoreSettings) {
        // PickVisualMedia delivers null when the picker is closed without a choice, so in that
        // case nothing is counted or uploaded.
        if (uri == null) return
        // The count rises before the coroutine starts, so the buttons are already disabled in the
        // next recomposition.
        uploads++
        scope.launch {
            // Only the URL from the upload result is used. set runs inside update on the draft as
            // it stands when the upload ends, so text typed while the upload was running is kept.
            vm.upload(uri).onSuccess { (url, _) -> editorVm.update { set(it, url) } }
                .onFailure { e -> snackbar.showSnackbar(e.friendlyMessage()) }
            // Reached after either branch. On failure it runs only once showSnackbar returns,
            // which suspends until the message is dismissed or times out, so the buttons stay
            // disabled while the message shows.
            uploads--
        }
    }

    // Each target field has its own launcher, so the result callback already knows whether the URL
    // becomes logoUrl or bannerUrl.
    val pickLogo = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uploadImage(uri) { s, url -> s.copy(logoUrl = url) }
    }
    val pickBanner = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uploadImage(uri) { s, url -> s.copy(bannerUrl = url) }
    }
    // Both pickers share the same images-only request, so a video can't be chosen for either
    // image.
    val imageOnly = PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)

    Scaffold(
        modifier = Modifier.atmosphere(),
        containerColor = Color.Transparent,
        topBar = {
            AdminGuard(nav, vm)
            DetailTopBar("Diseño de la tienda", onBack = { nav.popBackStack() })
        },
        bottomBar = {
            Box(
                Modifier.fillMaxWidth().background(colors.canvas)
                    .navigationBarsPadding().imePadding()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
            ) {
                // The button is disabled while uploads are pending, so a save never sends a draft
                // that still lacks the URL of an image being uploaded.
                GoldButton(
                    text = "Guardar diseño",
                    onClick = {
                        // A blank name stops the save before anything is sent.
                        if (draft.storeName.isBlank()) {
                            // showSnackbar suspends, so the message needs a coroutine from the
                            // screen's scope.
                            scope.launch { showEmptyStoreNameMessage(snackbar) }
                        } else {
                            saving.value = true
                            // draftState is passed rather than draft, so the latest draft is what
                            // gets saved. The saving flag goes in as the same object the button
                            // reads.
                            scope.launch { saveDesignSettings(vm, draftState, snackbar, saving) }
                        }
                    },
                    enabled = uploads == 0,
                    loading = saving.value,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // IDENTIDAD
            SurfaceCard {
                CardTitle("Identidad", "Nombre, eslogan y logo de la tienda")
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Every text field clamps its input with take: the name to 40 characters, the
                    // tagline and banner subtitle to 120, the banner title to 60 and the notice to
                    // 200. A 45-character paste into the name keeps only its first 40.
                    AppTextField(
                        value = draft.storeName,
                        onValueChange = { v -> editorVm.update { it.copy(storeName = v.take(40)) } },
                        label = "Nombre de la tienda",
                    )
                    AppTextField(
                        value = draft.tagline,
                        onValueChange = { v -> editorVm.update { it.copy(tagline = v.take(120)) } },
                        label = "Eslogan",
                    )
                    // Shows draft.logoUrl, so a freshly uploaded logo appears here before the
                    // design is saved.
                    NetImage(draft.logoUrl, "Logo", Modifier.size(84.dp).clip(RoundedCornerShape(14.dp)))
                    // Also disabled while the banner image uploads, since it checks the same
                    // counter.
                    GoldOutlineButton(
                        text = "Cambiar logo",
                        onClick = { pickLogo.launch(imageOnly) },
                        enabled = uploads == 0,
                        icon = Icons.Filled.AddAPhoto,
                    )
                }
            }

            // CABECERA
            SurfaceCard {
                CardTitle("Cabecera", "La imagen y los textos del inicio")
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The banner preview fills the card's width at a 16:9 ratio and shows the
                    // draft's URL, not the saved one.
                    NetImage(
                        draft.bannerUrl, "Imagen de la cabecera",
                        Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(14.dp)),
                    )
                    GoldOutlineButton(
                        text = "Cambiar imagen de la cabecera",
                        onClick = { pickBanner.launch(imageOnly) },
                        enabled = uploads == 0,
                        icon = Icons.Filled.AddAPhoto,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    AppTextField(
                        value = draft.bannerTitle,
                        onValueChange = { v -> editorVm.update { it.copy(bannerTitle = v.take(60)) } },
                        label = "Título de la cabecera",
                    )
                    AppTextField(
                        value = draft.bannerSubtitle,
                        onValueChange = { v -> editorVm.update { it.copy(bannerSubtitle = v.take(120)) } },
                        label = "Subtítulo de la cabecera",
                    )
                    // The only multi-line field. As its supporting text says, leaving it empty
                    // means no notice is shown.
                    AppTextField(
                        value = draft.announcement,
                        onValueChange = { v -> editorVm.update { it.copy(announcement = v.take(200)) } },
                        label = "Aviso para los clientes",
                        supporting = "Déjalo vacío si no hay ningún aviso",
                        singleLine = false,
                        minLines = 2,
                    )
                }
            }

            // APARIENCIA
            SurfaceCard {
                CardTitle("Apariencia", "Colores y letra de los títulos")
                OptionLabel("Tema")
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A chip shows as selected when its key equals the draft's key, so a draft key
                    // that matches no option leaves every chip in the row unselected. A tap stores
                    // only the option's key.
                    ThemeOptions.forEach { o ->
                        GoldChip(o.displayName, draft.themeKey == o.key, { editorVm.update { it.copy(themeKey = o.key) } })
                    }
                }
                OptionLabel("Color de acento")
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The accent and font rows work the same way, on accentKey and titleFont.
                    AccentOptions.forEach { o ->
                        GoldChip(o.displayName, draft.accentKey == o.key, { editorVm.update { it.copy(accentKey = o.key) } })
                    }
                }
                OptionLabel("Letra de los títulos")
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FontOptions.forEach { o ->
                        GoldChip(o.displayName, draft.titleFont == o.key, { editorVm.update { it.copy(titleFont = o.key) } })
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
        }
    }
}

/**
 * Label above each chip row; the spacers give it 10 dp above and 8 dp below.
 */
@Composable
private fun OptionLabel(text: String) {
    Spacer(Modifier.height(10.dp))
    Text(text, style = MaterialTheme.typography.titleSmall, color = LocalAlvike.current.text)
    Spacer(Modifier.height(8.dp))
}
