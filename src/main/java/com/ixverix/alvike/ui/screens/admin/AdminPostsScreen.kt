/*
 * Lets an admin publish a photo or video post and delete existing ones, all from one Compose
 * screen. A pick from the gallery sets pickedUri, and the content's MIME type sets isVideo, which
 * only changes the preview. The description is capped at 1000 characters, and the linked product
 * is chosen by name. Pressing Publicar turns that name into a product id and launches
 * publishPostAndNotify with the raw State holders. The list comes from vm.posts and is loaded once
 * by refreshPosts. Each row gets openedState, and a non-null value opens DeletePostDialog, whose
 * confirmation launches deletePostAndNotify.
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
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddPhotoAlternate
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import coil3.compose.AsyncImage
import com.ixverix.alvike.data.Post
import com.ixverix.alvike.ui.components.CardTitle
import com.ixverix.alvike.ui.components.ChoiceField
import com.ixverix.alvike.ui.components.DetailTopBar
import com.ixverix.alvike.ui.components.GoldButton
import com.ixverix.alvike.ui.components.GoldOutlineButton
import com.ixverix.alvike.ui.components.SurfaceCard
import com.ixverix.alvike.ui.components.AppTextField
import com.ixverix.alvike.ui.components.atmosphere
import com.ixverix.alvike.ui.theme.LocalAlvike
import com.ixverix.alvike.ui.viewmodel.AdminViewModel
import com.ixverix.alvike.ui.viewmodel.AppViewModel
import kotlinx.coroutines.launch

/**
 * Marks "no product" in the selector. It is both the initial value of linked and the first option,
 * so at publish time it normally matches no product name and gives a null productId.
 */
private const val NO_PRODUCT = "Sin producto"

/**
 * Administración de Fotos y vídeos: publicar y eliminar publicaciones.
 */
@Composable
fun AdminPostsScreen(
    nav: NavHostController,
    vm: AdminViewModel,
    appVm: AppViewModel,
) {
    val palette = LocalAlvike.current
    val context = LocalContext.current
    // Collected with lifecycle awareness, so the list section recomposes whenever the view model
    // emits a new list.
    val posts by vm.posts.collectAsStateWithLifecycle()
    val products by appVm.products.collectAsStateWithLifecycle() // para el selector "producto vinculado"
    // Both the publish and the delete coroutines run in this composition-bound scope.
    val scope = rememberCoroutineScope()
    // Remembered so queued snackbar messages survive recomposition. The same instance is passed to
    // both helper functions.
    val snackbarHostState = remember { SnackbarHostState() }

    // The delete dialog is shown while this is non-null. A post's "Borrar" button sets it.
    val openedState = remember { mutableStateOf<Post?>(null) } // publicación elegida en la lista
    // The delegate reads and writes the same State object that is passed to AdminPostItemContent,
    // so a row and this screen share the selection.
    var opened by openedState

    // --- Nueva publicación ---
    // The states are also handed to publishPostAndNotify, which clears them after a success.
    val pickedUriState = remember { mutableStateOf<Uri?>(null) }
    var pickedUri by pickedUriState
    // Never passed to the publish helper. It only picks which preview is drawn.
    var isVideo by remember { mutableStateOf(false) }
    val descState = remember { mutableStateOf("") }
    var desc by descState
    val linkedState = remember { mutableStateOf(NO_PRODUCT) }
    var linked by linkedState
    // Set to true before the coroutine starts so the button shows its loading state right away.
    val publicandoState = remember { mutableStateOf(false) }
    var publicando by publicandoState

    // The Unit key makes this run once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.refreshPosts() } // carga las publicaciones

    // Selector de la galería: acepta fotos y vídeos; detectamos vídeo por el MIME del contenido.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            pickedUri = uri
            // Treated as a video only when the resolver reports a type starting with "video/". For
            // example, "video/mp4" gives true, while "image/jpeg" or a null type gives false and
            // shows the image preview.
            isVideo = context.contentResolver.getType(uri)?.startsWith("video/") == true
        }
    }

    // AdminGuard is composed inside the topBar slot, together with the detail bar.
    Scaffold(
        modifier = Modifier.atmosphere(),
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = Color.Transparent,
        topBar = {
            AdminGuard(nav, vm)
            DetailTopBar("Fotos y vídeos", onBack = { nav.popBackStack() })
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 0.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                SurfaceCard {
                    CardTitle("Nueva publicación", "Tus clientes podrán comentar y puntuar")

                    // Vista previa: icono si no hay nada elegido, miniatura si es una foto.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(200.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(palette.surfaceHigh),
                        contentAlignment = Alignment.Center,
                    ) {
                        // There are three preview cases: nothing picked, a video (an icon only, no
                        // thumbnail), or a photo loaded asynchronously from its URI.
                        if (pickedUri == null) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Icon(Icons.Filled.AddPhotoAlternate, null, tint = palette.gold, modifier = Modifier.size(40.dp))
                                Spacer(Modifier.height(6.dp))
                                Text("Elige una foto o un vídeo", color = palette.muted, style = MaterialTheme.typography.bodyMedium)
                            }
                        } else if (isVideo) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Icon(Icons.Filled.Movie, null, tint = palette.gold, modifier = Modifier.size(44.dp))
                                Text("Vídeo seleccionado", color = palette.text, style = MaterialTheme.typography.titleSmall)
                            }
                        } else {
                            // Crop fills the whole 200 dp box and trims whatever overflows.
                            AsyncImage(model = pickedUri, contentDescription = "Foto seleccionada", modifier = Modifier.matchParentSize(), contentScale = ContentScale.Crop)
                        }
                    }
                    Spacer(Modifier.height(10.dp))
                    GoldOutlineButton(
                        if (pickedUri == null) "Elegir de la galería" else "Cambiar",
                        onClick = { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)) },
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Spacer(Modifier.height(10.dp))
                    // Input is truncated rather than rejected. Pasting 1200 characters keeps the
                    // first 1000.
                    AppTextField(value = desc, onValueChange = { desc = it.take(1000) }, label = "Descripción", singleLine = false, minLines = 2)
                    Spacer(Modifier.height(10.dp))
                    // Selector de producto vinculado: elige uno de los productos de la tienda
                    // ("Sin producto" si no se vincula ninguno → se guarda sin producto).
                    ChoiceField(
                        value = linked,
                        label = "Enlazar a un producto (opcional)",
                        options = listOf(NO_PRODUCT) + products.map { it.name },
                        onChange = { linked = it },
                        leadingIcon = Icons.Filled.ShoppingBag,
                    )
                    Spacer(Modifier.height(12.dp))
                    GoldButton(
                        text = "Publicar",
                        onClick = {
                            val uri = pickedUri ?: return@GoldButton
                            publicando = true
                            val productId = products.firstOrNull { it.name == linked }?.id
                            scope.launch {
                                // uri and productId are captured before launch, so changing the
                                // selection during the upload does not affect this post. The
                                // holders let the helper update the form afterwards.
                                publishPostAndNotify(
                                    vm, uri, productId, descState, snackbarHostState,
                                    pickedUriState, linkedState, publicandoState,
                                )
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = pickedUri != null,
                        loading = publicando,
                    )
                }
            }

            // When the list is empty, both the heading and the rows are skipped, leaving only the
            // form and the hint.
            if (posts.isNotEmpty()) {
                item { Text("Publicaciones (${posts.size})", style = MaterialTheme.typography.titleLarge, color = palette.text) }
                // Keying by post id keeps each row's identity stable when posts are removed or
                // reordered. The shared holder lets a row choose the post to delete.
                items(posts.size, key = { posts[it].id }) { AdminPostItemContent(posts, it, nav, openedState) }
            }

            item {
                Row(Modifier.fillMaxWidth()) {
                    Text(
                        "Toca una publicación para ver y moderar sus comentarios.",
                        style = MaterialTheme.typography.bodySmall,
                        color = palette.muted,
                    )
                }
            }
        }
    }

    // Confirmación antes de borrar la publicación elegida.
    opened?.let { post ->
        DeletePostDialog(onDismiss = { opened = null }) {
            // Cleared before the launch so the dialog closes at once. The post is already captured
            // by let, so the coroutine still has it.
            opened = null
            scope.launch {
                // Runs in the screen's scope. The shown list changes only through what vm.posts
                // emits afterwards.
                deletePostAndNotify(vm, post, snackbarHostState)
            }
        }
    }
}
