/*
 * Shows one post with its media, caption, date, optional product link and comments, plus a bottom
 * composer for posting a comment with an optional star rating. PostDetailScreen builds a
 * PostViewModel scoped to the post id and reads its post, comments, loading and error flows; the
 * AdminViewModel's pin flow decides whether each CommentItem offers deletion. Sending and deleting
 * run in the composition's coroutine scope and report through a snackbar. A confirmed delete goes
 * through the admin view model first, and only on success asks the post view model to drop the
 * comment from its list.
 */
package com.ixverix.alvike.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController

import com.ixverix.alvike.AlvikeApplication
import com.ixverix.alvike.data.Comment
import com.ixverix.alvike.data.Post
import com.ixverix.alvike.ui.components.AppTextField
import com.ixverix.alvike.ui.components.DetailTopBar
import com.ixverix.alvike.ui.components.GoldOutlineButton
import com.ixverix.alvike.ui.components.LoadingBlock
import com.ixverix.alvike.ui.components.EmptyState
import com.ixverix.alvike.ui.components.NetImage
import com.ixverix.alvike.ui.components.RatingStars
import com.ixverix.alvike.ui.components.VideoPlayer
import com.ixverix.alvike.ui.components.atmosphere
import com.ixverix.alvike.ui.components.formatDateTime
import com.ixverix.alvike.ui.components.initials
import com.ixverix.alvike.ui.components.rememberHaptic
import com.ixverix.alvike.ui.navigation.Routes
import com.ixverix.alvike.ui.theme.LocalAlvike
import com.ixverix.alvike.ui.viewmodel.AdminViewModel
import com.ixverix.alvike.ui.viewmodel.PostViewModel

import kotlinx.coroutines.launch

@Composable
fun PostDetailScreen(nav: NavHostController, adminVm: AdminViewModel, postId: String) {
    // The key scopes the ViewModel to this post, so each post id gets its own instance in the
    // owner's store; without it, viewModel would hand back an instance already built for another
    // post, since the initializer captures postId.
    val key = "post-$postId"
    val app = LocalContext.current.applicationContext as AlvikeApplication
    // The factory is rebuilt only when the key changes, and viewModel only calls it when no
    // instance exists yet for that key.
    val factory = remember(key) {
        viewModelFactory { initializer { PostViewModel(app.repository, postId) } }
    }
    val vm: PostViewModel = viewModel(key = key, factory = factory)
    val post by vm.post.collectAsStateWithLifecycle()
    val comments by vm.comments.collectAsStateWithLifecycle()
    val loading by vm.isLoading.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()
    // A non-null pin means admin mode; it is only tested against null here, to show delete
    // buttons.
    val pin by adminVm.pin.collectAsStateWithLifecycle()
    val palette = LocalAlvike.current
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }
    val haptic = rememberHaptic()

    // Composer state
    var name by rememberSaveable { mutableStateOf(vm.defaultName) }
    var text by rememberSaveable { mutableStateOf("") }
    var rating by rememberSaveable { mutableStateOf(0) }
    // sending and confirmDelete use plain remember, so they are not restored after a configuration
    // change.
    var sending by remember { mutableStateOf(false) }
    var confirmDelete by remember { mutableStateOf<Comment?>(null) }

    Scaffold(
        modifier = Modifier.atmosphere(),
        topBar = { DetailTopBar("Publicación", onBack = { nav.popBackStack() }) },
        bottomBar = {
            Column(
                Modifier.fillMaxWidth().background(palette.surface)
                    .navigationBarsPadding().imePadding().padding(horizontal = 12.dp, vertical = 8.dp),
            ) {
                // rating picker
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Tu puntuación", color = palette.muted, style = MaterialTheme.typography.labelMedium)
                    Spacer(Modifier.width(6.dp))
                    // Tapping star i sets the rating to i, and tapping the star already selected
                    // clears it: with rating 3, tapping 3 gives 0 and tapping 4 gives 4. Stars 1
                    // through rating are drawn filled, and 0 means no rating.
                    for (i in 1..5) {
                        IconButton(
                            onClick = { haptic(); rating = if (rating == i) 0 else i },
                            modifier = Modifier.size(36.dp),
                        ) {
                            Icon(
                                if (i <= rating) Icons.Filled.Star else Icons.Filled.StarBorder,
                                "$i estrellas", modifier = Modifier.size(22.dp), tint = palette.gold,
                            )
                        }
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // take(60) cuts typed or pasted input to 60 characters; the comment text is
                    // cut to 600 the same way.
                    AppTextField(
                        value = name, onValueChange = { name = it.take(60) }, label = "Nombre",
                        capitalization = KeyboardCapitalization.Words, modifier = Modifier.width(120.dp),
                    )
                    Spacer(Modifier.width(8.dp))
                    AppTextField(
                        value = text, onValueChange = { text = it.take(600) },
                        label = "Escribe un comentario", modifier = Modifier.weight(1f),
                    )
                    // sending is set before the coroutine starts, so the button disables at once;
                    // together with the non-blank check this stops a second tap from posting twice
                    // while a request is pending.
                    IconButton(
                        onClick = {
                            sending = true
                            scope.launch {
                                // getOrThrow turns a failed result into an exception, so this one
                                // runCatching handles both a returned failure and a thrown one.
                                runCatching {
                                    vm.addComment(name, text, rating).getOrThrow()
                                }.onSuccess {
                                    // Only text and rating are reset after a successful post; the
                                    // name stays for the next comment.
                                    text = ""; rating = 0
                                    snack.showSnackbar("Comentario publicado")
                                }.onFailure {
                                    snack.showSnackbar("No se pudo comentar. Inténtalo otra vez.")
                                }
                                // showSnackbar suspends until the message is dismissed or times
                                // out, so the spinner stays on the button until then, on both
                                // success and failure.
                                sending = false
                            }
                        },
                        enabled = text.isNotBlank() && !sending,
                    ) {
                        if (sending) CircularProgressIndicator(
                            Modifier.size(20.dp), color = palette.gold, strokeWidth = 2.dp,
                        ) else Icon(Icons.AutoMirrored.Filled.Send, "Enviar", tint = palette.gold)
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snack) },
        containerColor = Color.Transparent,
    ) { pad ->
        val p = post
        // A null post may mean it is still loading or has been deleted, so both a loading block
        // and a note are shown; return@Scaffold skips the list entirely.
        if (p == null) {
            Column(Modifier.padding(pad)) {
                LoadingBlock()
                EmptyState(
                    icon = Icons.Outlined.ErrorOutline,
                    title = "Cargando publicación",
                    message = "Si no aparece, puede que se haya borrado.",
                )
            }
            return@Scaffold
        }
        // Bottom content padding leaves space below the last comment, above the composer bar.
        LazyColumn(Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(bottom = 16.dp)) {
            item {
                // Media
                Box(
                    Modifier
                        .fillMaxWidth()
                        .aspectRatio(if (p.isVideo) 3f / 4f else 1f)
                        .background(Color.Black),
                    contentAlignment = Alignment.TopStart,
                ) {
                    if (p.isVideo) VideoPlayer(p.mediaUrl, Modifier.fillMaxSize(), autoPlay = true)
                    else NetImage(p.mediaUrl, p.caption, Modifier.fillMaxSize(), ContentScale.Fit)
                }
            }
            item {
                Column(Modifier.padding(16.dp)) {
                    // A blank caption is skipped together with its spacer, so the date moves up to
                    // the top of the block.
                    if (p.caption.isNotBlank()) {
                        Text(p.caption, color = palette.text, style = MaterialTheme.typography.bodyLarge)
                        Spacer(Modifier.height(4.dp))
                    }
                    Text(formatDateTime(p.createdAt), color = palette.muted,
                        style = MaterialTheme.typography.labelSmall)
                    // The product button appears only when the post links to a product id that is
                    // neither null nor blank.
                    if (!p.productId.isNullOrBlank()) {
                        Spacer(Modifier.height(12.dp))
                        GoldOutlineButton(
                            text = "Ver el producto",
                            onClick = { nav.navigate(Routes.product(p.productId)) },
                            modifier = Modifier.fillMaxWidth(),
                            icon = Icons.Filled.ShoppingBag,
                        )
                    }
                    Spacer(Modifier.height(16.dp))
                    // The count is the size of the loaded comment list, so it changes as comments
                    // are added or removed.
                    Text("Comentarios (${comments.size})", color = palette.text,
                        style = MaterialTheme.typography.titleLarge)
                }
            }
            // The spinner shows only while nothing is listed yet; a reload with comments already
            // on screen keeps them visible.
            if (loading && comments.isEmpty()) item { LoadingBlock() }
            // A failed load shows its error here instead of inviting the first comment.
            if (!loading && comments.isEmpty()) item {
                // If loading ended with an empty list, the error message is shown in the error
                // colour, or the invitation in muted colour when there is no error.
                Text(error ?: "Sé el primero en comentar.",
                    color = if (error != null) MaterialTheme.colorScheme.error else palette.muted,
                    modifier = Modifier.padding(horizontal = 16.dp),
                    style = MaterialTheme.typography.bodyMedium)
            }
            // Keying items by comment id keeps each row's identity stable when a comment is
            // removed from the middle of the list.
            items(comments, key = { it.id }) { comment ->
                CommentItem(
                    comment = comment, isAdmin = pin != null,
                    onDelete = { confirmDelete = comment },
                )
            }
        }
    }

    // The dialog shows while confirmDelete holds a comment. Confirming clears it before launching
    // the request, so the dialog closes at once and the result arrives later as a snackbar.
    confirmDelete?.let { comment ->
        AlertDialog(
            onDismissRequest = { confirmDelete = null },
            confirmButton = {
                TextButton(onClick = {
                    confirmDelete = null
                    scope.launch {
                        // On success the comment also leaves the list shown here.
                        runCatching { adminVm.deleteComment(comment.id).getOrThrow() }
                            .onSuccess { vm.removeComment(comment.id); snack.showSnackbar("Comentario eliminado") }
                            .onFailure { snack.showSnackbar("No se pudo eliminar") }
                    }
                }) { Text("Eliminar") }
            },
            dismissButton = { TextButton(onClick = { confirmDelete = null }) { Text("Cancelar") } },
            title = { Text("Eliminar comentario") },
            text = { Text("Se eliminará el comentario de ${comment.name}.") },
        )
    }
}

/**
 * Draws one comment as an initials avatar beside a rounded bubble with the author name, optional
 * stars, text and timestamp. A delete button follows only when isAdmin is true. onDelete only
 * reports the tap; the caller is responsible for confirming and carrying out the deletion.
 */
@Composable
fun CommentItem(comment: Comment, isAdmin: Boolean, onDelete: () -> Unit) {
    val palette = LocalAlvike.current
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The avatar is a fixed 38dp circle holding the initials of the comment's name, so rows
        // line up whatever the name length.
        Box(
            Modifier.size(38.dp).background(palette.surfaceHigh, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(initials(comment.name), color = palette.text, style = MaterialTheme.typography.titleSmall)
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the bubble all the width left between the avatar and the delete button,
        // if there is one.
        Column(
            Modifier.weight(1f).background(palette.surface, RoundedCornerShape(14.dp)).padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The name takes the free width in the header row, which pushes any stars to the
                // right edge.
                Text(comment.name, style = MaterialTheme.typography.titleSmall,
                    color = palette.text, modifier = Modifier.weight(1f))
                // Rating 0, sent when no star was picked, shows no stars; other values are passed
                // to RatingStars as a Double.
                if (comment.rating > 0) RatingStars(comment.rating.toDouble(), size = 13.dp)
            }
            Text(comment.text, color = palette.text, style = MaterialTheme.typography.bodyMedium)
            Text(formatDateTime(comment.createdAt), color = palette.muted,
                style = MaterialTheme.typography.labelSmall)
        }
        // Without admin mode no delete button is added, so the bubble stretches to the right edge
        // of the row.
        if (isAdmin) IconButton(onClick = onDelete) {
            Icon(Icons.Filled.Delete, "Borrar comentario", tint = palette.muted)
        }
    }
}
