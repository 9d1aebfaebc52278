/*
 * Provides the admin form for creating or editing one product, with a working draft held in a
 * ProductEditorViewModel and saves, uploads and deletes sent to AdminViewModel. The screen builds
 * the starting Product once and hands it to the editor view model. Every field change goes through
 * editorVm.update or a dedicated setter, so the screen only reads draft, priceText and uploads
 * back as state. Media pickers feed uploadAll, which runs one coroutine per file and brackets each
 * with uploadStarted/uploadFinished. The save buttons stay disabled while that count is non-zero.
 * save validates the draft, then calls saveProduct and leaves the screen on success.
 */
package com.ixverix.alvike.ui.screens.admin

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.VideoCall
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import com.ixverix.alvike.data.Product
import com.ixverix.alvike.data.Sections
import com.ixverix.alvike.data.friendlyMessage
import com.ixverix.alvike.ui.components.CardTitle
import com.ixverix.alvike.ui.components.AppTextField
import com.ixverix.alvike.ui.components.DetailTopBar
import com.ixverix.alvike.ui.components.GoldButton
import com.ixverix.alvike.ui.components.GoldChip
import com.ixverix.alvike.ui.components.GoldOutlineButton
import com.ixverix.alvike.ui.components.NetImage
import com.ixverix.alvike.ui.components.SurfaceCard
import com.ixverix.alvike.ui.components.SwitchRow
import com.ixverix.alvike.ui.components.VideoPlayer
import com.ixverix.alvike.ui.components.atmosphere
import com.ixverix.alvike.ui.components.fcfa
import com.ixverix.alvike.ui.theme.LocalAlvike
import com.ixverix.alvike.ui.viewmodel.AdminViewModel
import com.ixverix.alvike.ui.viewmodel.ProductEditorViewModel
import kotlinx.coroutines.launch

/** Crear / editar un producto: fotos (portada), vídeo, info, sección, opciones. */
@Composable
fun ProductEditorScreen(nav: NavHostController, adminVm: AdminViewModel, productId: String, section: String) {
    // Reads a one-time snapshot of the loaded product list, recomputed only when productId
    // changes. An id that is not in the list, such as one for a new product, gives null here, and
    // the screen treats that case as creation.
    val existing = remember(productId) { adminVm.products.value.firstOrNull { it.id == productId } }
    // A new product starts unpublished in the requested section. It is customizable unless the
    // section is "personalizado", so a new personalized product starts with customizable = false.
    val initial = existing ?: Product(section = section, published = false, customizable = section != "personalizado")
    // The key ties the view model to this productId. The initializer runs only when no view model
    // exists yet for that key in the current store owner. After that, later recompositions reuse
    // the existing draft and ignore the newly computed initial.
    val editorVm: ProductEditorViewModel = viewModel(
        key = "editor-$productId",
        initializer = { ProductEditorViewModel(initial) },
    )
    val draft by editorVm.draft.collectAsStateWithLifecycle()
    val priceText by editorVm.priceText.collectAsStateWithLifecycle()
    // uploads is compared against 0 below. The screen treats a value of 0 as "no upload in
    // flight", which gates both save buttons and the video button.
    val uploads by editorVm.uploads.collectAsStateWithLifecycle()
    val colors = LocalAlvike.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Local UI flag set by save() around the saveProduct call. It disables the draft button and
    // drives the spinner on the publish button.
    var saving by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf(false) }

    // Starts one coroutine per URI, so several photos upload in parallel and finish in any order.
    // uploadStarted runs synchronously before each launch, so the count rises before the picker
    // callback returns. uploadFinished runs after either outcome, so a failed upload does not
    // leave the buttons locked.
    fun uploadAll(uris: List<Uri>, asVideo: Boolean) {
        for (uri in uris) {
            editorVm.uploadStarted()
            scope.launch {
                // The result is destructured as (url, isVideo). A file goes to setVideo when the
                // upload reports it as a video or when the caller asked for a video; otherwise it
                // is added as an image. For example, a video picked through the photo picker still
                // becomes the product video.
                adminVm.upload(uri).onSuccess { (url, isVideo) ->
                    if (isVideo || asVideo) editorVm.setVideo(url) else editorVm.addImage(url)
                }.onFailure { e -> snackbar.showSnackbar(e.friendlyMessage()) }
                editorVm.uploadFinished()
            }
        }
    }

    // Allows up to 10 items per pick. A cancelled picker delivers an empty list, and uploadAll
    // then does nothing.
    val pickPhotos = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(maxItems = 10),
    ) { uris -> uploadAll(uris, asVideo = false) }

    // The single-item picker delivers null on cancel, which the let skips.
    val pickVideo = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri -> uri?.let { uploadAll(listOf(it), asVideo = true) } }

    // Both bottom buttons pass a non-null override: false for the draft button and true for
    // publish. The saved published flag therefore comes from the button pressed, not from the
    // Publicado switch. Checks run in order and stop at the first failure. A blank name is checked
    // first, then blank price text, then publishing with no images. A draft with no photos passes,
    // but publishing it shows the photo message.
    fun save(publishedOverride: Boolean?) {
        val toSave = if (publishedOverride != null) draft.copy(published = publishedOverride) else draft
        when {
            toSave.name.isBlank() -> scope.launch { snackbar.showSnackbar("Escribe el nombre del producto") }
            priceText.isBlank() -> scope.launch { snackbar.showSnackbar("Pon el precio en FCFA antes de guardar") }
            toSave.published && toSave.images.isEmpty() ->
                scope.launch { snackbar.showSnackbar("Añade al menos una foto para publicarlo") }
            else -> {
                // Set before launching so the draft button disables within the same frame as the
                // tap. It is reset after either result. On success, popBackStack has already run
                // by the time saving becomes false.
                saving = true
                scope.launch {
                    adminVm.saveProduct(toSave)
                        .onSuccess { nav.popBackStack() }
                        .onFailure { e -> snackbar.showSnackbar(e.friendlyMessage()) }
                    saving = false
                }
            }
        }
    }

    Scaffold(
        modifier = Modifier.atmosphere(),
        containerColor = Color.Transparent,
        topBar = {
            AdminGuard(nav, adminVm)
            DetailTopBar(
                title = if (editorVm.isNew) "Nuevo producto" else "Editar producto",
                onBack = { nav.popBackStack() },
            ) {
                // A new product has nothing stored to delete, so the delete action only appears
                // when editing.
                if (!editorVm.isNew) {
                    IconButton(onClick = { confirmDelete = true }) {
                        Icon(Icons.Filled.Delete, "Borrar producto", tint = colors.muted)
                    }
                }
            }
        },
        bottomBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colors.canvas)
                    .navigationBarsPadding().imePadding()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Disabled while saving or while any upload is pending. This prevents a save that
                // would miss an image URL that has not arrived yet.
                GoldOutlineButton(
                    text = "Guardar borrador",
                    onClick = { save(publishedOverride = false) },
                    enabled = !saving && uploads == 0,
                    modifier = Modifier.weight(1f),
                )
                // Reads "Guardar" only for an existing product whose draft is currently published;
                // otherwise it reads "Publicar". It enables on uploads alone and signals an
                // ongoing save through loading. Either way, pressing it saves with published =
                // true.
                GoldButton(
                    text = if (draft.published && !editorVm.isNew) "Guardar" else "Publicar",
                    onClick = { save(publishedOverride = true) },
                    enabled = uploads == 0,
                    loading = saving,
                    modifier = Modifier.weight(1f),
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
            // FOTOS
            SurfaceCard {
                CardTitle("Fotos", "La primera es la portada. Toca la estrella para elegir portada.")
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Items are keyed by URL string. Lazy lists require unique keys, so each URL
                    // may appear only once in draft.images.
                    items(draft.images, key = { it }) { url ->
                        val index = draft.images.indexOf(url)
                        Box(
                            modifier = Modifier
                                .size(120.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .border(0.5.dp, colors.outline, RoundedCornerShape(14.dp)),
                        ) {
                            NetImage(url, null, Modifier.fillMaxSize())
                            Row(Modifier.align(Alignment.TopEnd)) {
                                Box(
                                    modifier = Modifier
                                        .padding(4.dp)
                                        .size(30.dp)
                                        .clip(RoundedCornerShape(15.dp))
                                        .background(Color.Black.copy(alpha = 0.5f))
                                        .clickable { editorVm.makeCover(url) },
                                    contentAlignment = Alignment.Center,
                                ) {
                                    // The star is gold only on the first image. Tapping any star
                                    // calls makeCover with that image's URL.
                                    Icon(
                                        Icons.Filled.Star, "Portada", modifier = Modifier.size(16.dp),
                                        tint = if (index == 0) colors.gold else Color.White,
                                    )
                                }
                                Box(
                                    modifier = Modifier
                                        .padding(top = 4.dp, end = 4.dp)
                                        .size(30.dp)
                                        .clip(RoundedCornerShape(15.dp))
                                        .background(Color.Black.copy(alpha = 0.5f))
                                        .clickable { editorVm.removeImage(url) },
                                    contentAlignment = Alignment.Center,
                                ) { Icon(Icons.Filled.Close, "Quitar", modifier = Modifier.size(16.dp), tint = Color.White) }
                            }
                            // The "Portada" badge appears only on index 0, matching the gold star.
                            if (index == 0) {
                                Text(
                                    "Portada", style = MaterialTheme.typography.labelSmall, color = Color.Black,
                                    modifier = Modifier
                                        .align(Alignment.BottomStart)
                                        .padding(6.dp)
                                        .clip(RoundedCornerShape(6.dp))
                                        .background(colors.gold)
                                        .padding(horizontal = 6.dp, vertical = 2.dp),
                                )
                            }
                        }
                    }
                    // A trailing tile follows the images. While any upload is pending it shows a
                    // spinner in place of the add button, so no new photo pick can start until the
                    // count is back to 0.
                    item {
                        Box(
                            modifier = Modifier
                                .size(110.dp)
                                .clip(RoundedCornerShape(14.dp))
                                .background(colors.surfaceHigh),
                            contentAlignment = Alignment.Center,
                        ) {
                            if (uploads > 0) {
                                CircularProgressIndicator(color = colors.gold)
                            } else {
                                IconButton(
                                    onClick = {
                                        pickPhotos.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                                    },
                                    modifier = Modifier.size(80.dp),
                                ) {
                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                        Icon(Icons.Filled.AddAPhoto, null, tint = colors.gold)
                                        Text("Añadir", style = MaterialTheme.typography.labelMedium, color = colors.text)
                                    }
                                }
                            }
                        }
                    }
                }
                Spacer(Modifier.height(14.dp))

                // VÍDEO
                Text("Vídeo (opcional)", style = MaterialTheme.typography.titleSmall, color = colors.text)
                Spacer(Modifier.height(8.dp))
                // Null and blank URLs both count as "no video", and the upload button is shown
                // instead.
                if (!draft.videoUrl.isNullOrBlank()) {
                    Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).clip(RoundedCornerShape(14.dp))) {
                        // The !! relies on the check just above, because a delegated property like
                        // draft cannot be smart-cast.
                        VideoPlayer(draft.videoUrl!!, Modifier.matchParentSize())
                    }
                    // Passing null clears the video. The next composition then shows the upload
                    // button again.
                    TextButton(onClick = { editorVm.setVideo(null) }) { Text("Quitar vídeo", color = colors.gold) }
                } else {
                    // Disabled during any upload, photo uploads included, so only one video can be
                    // in flight at a time.
                    GoldOutlineButton(
                        text = "Subir vídeo",
                        icon = Icons.Filled.VideoCall,
                        onClick = { pickVideo.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly)) },
                        enabled = uploads == 0,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }

            // INFORMACIÓN
            SurfaceCard {
                CardTitle("Información")
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Input is cut to 120 characters before it reaches the draft. Extra typed
                    // characters are dropped rather than rejected.
                    AppTextField(
                        value = draft.name,
                        onValueChange = { v -> editorVm.update { it.copy(name = v.take(120)) } },
                        label = "Nombre del producto",
                    )
                    // The raw text is passed to setPrice. The supporting line shows draft.price
                    // formatted by fcfa only once the text is non-blank. A blank price blocks any
                    // save in save().
                    AppTextField(
                        value = priceText,
                        onValueChange = editorVm::setPrice,
                        label = "Precio",
                        leadingIcon = Icons.Filled.Payments,
                        keyboardType = KeyboardType.Number,
                        suffix = "FCFA",
                        supporting = if (priceText.isNotBlank()) "Se mostrará como ${fcfa(draft.price)}" else "Obligatorio antes de publicar",
                    )
                    // Description is capped at 3000 characters; longer input is truncated.
                    AppTextField(
                        value = draft.description,
                        onValueChange = { v -> editorVm.update { it.copy(description = v.take(3000)) } },
                        label = "Descripción",
                        minLines = 4,
                        singleLine = false,
                    )
                }
            }

            // SECCIÓN Y CATEGORÍA
            SurfaceCard {
                CardTitle("Sección y categoría")
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // One chip per entry in Sections.all. Selecting one replaces draft.section,
                    // which also changes the suggestion row and whether the customization switch
                    // is shown.
                    Sections.all.forEach { s ->
                        GoldChip(Sections.label(s), draft.section == s, { editorVm.update { it.copy(section = s) } })
                    }
                }
                Spacer(Modifier.height(10.dp))
                // Category is free text capped at 40 characters. The suggestion chips below just
                // overwrite this value.
                AppTextField(
                    value = draft.category,
                    onValueChange = { v -> editorVm.update { it.copy(category = v.take(40)) } },
                    label = "Categoría",
                    leadingIcon = Icons.Filled.Category,
                )
                Spacer(Modifier.height(8.dp))
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Suggestions follow the current section. A section with no entry in
                    // suggestedCategories gives an empty row.
                    items(suggestedCategories[draft.section] ?: emptyList()) { suggestion ->
                        GoldChip(suggestion, draft.category == suggestion, { editorVm.update { it.copy(category = suggestion) } })
                    }
                }
            }

            // ESTADO
            SurfaceCard {
                CardTitle("Opciones")
                // This switch edits draft.published. For an existing product that changes the
                // publish button label between "Guardar" and "Publicar", but both save buttons
                // overwrite the flag.
                SwitchRow("Publicado", "Visible para todos los clientes", draft.published, { v ->
                    editorVm.update { it.copy(published = v) }
                })
                SwitchRow("Destacado", "Aparece primero en Novedades", draft.featured, { v ->
                    editorVm.update { it.copy(featured = v) }
                })
                SwitchRow("Agotado", "Se ve pero no se puede pedir", draft.soldOut, { v ->
                    editorVm.update { it.copy(soldOut = v) }
                })
                // Hidden for "personalizado". Switching to that section leaves the current
                // customizable value in the draft unchanged.
                if (draft.section != "personalizado") {
                    SwitchRow("Permitir personalización", "El cliente puede pedirlo personalizado con recargo", draft.customizable, { v ->
                        editorVm.update { it.copy(customizable = v) }
                    })
                }
            }
            Spacer(Modifier.height(8.dp))
        }
    }

    // The dialog is closed before the delete starts. On success the editor is popped; on failure
    // the editor stays open and shows the error in the snackbar.
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = false
                    scope.launch {
                        // Deletes by the draft's id, which for an existing product comes from the
                        // stored product.
                        adminVm.deleteProduct(draft.id)
                            .onSuccess { nav.popBackStack() }
                            .onFailure { e -> snackbar.showSnackbar(e.friendlyMessage()) }
                    }
                }) { Text("Eliminar") }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = false }) { Text("Cancelar") } },
            title = { Text("¿Borrar producto?") },
            text = { Text("\"${draft.name}\" dejará de estar disponible. Esta acción no se puede deshacer.") },
        )
    }
}

/**
 * Maps section ids to suggested category labels. The keys match the section strings compared
 * elsewhere in this file, and a missing key yields no suggestions.
 */
private val suggestedCategories = mapOf(
    "tienda" to listOf("Tecnología", "Belleza", "Gafas", "Deporte", "Moda", "Accesorios", "Bolsas"),
    "otaku" to listOf("Figuras", "Ropa", "Accesorios", "Manga", "Pósters"),
    "personalizado" to listOf("Fundas", "Bolsas", "Ropa", "Regalos"),
)
