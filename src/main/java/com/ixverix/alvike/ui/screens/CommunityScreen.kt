/*
 * Shows the store's posts as a feed that CommunityViewModel loads and that reloads on a pull or on
 * a retry button. Three flows drive the screen: the post list, a loading flag and an error
 * message. Their combination decides what sits above the cards. PostCard draws one post and hands
 * taps back to the caller, which opens that post's route.
 */
package com.ixverix.alvike.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material.icons.outlined.CloudOff
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.ixverix.alvike.data.Post
import com.ixverix.alvike.ui.components.DetailTopBar
import com.ixverix.alvike.ui.components.EmptyState
import com.ixverix.alvike.ui.components.LoadingBlock
import com.ixverix.alvike.ui.components.NetImage
import com.ixverix.alvike.ui.components.atmosphere
import com.ixverix.alvike.ui.components.formatDate
import com.ixverix.alvike.ui.components.pressable
import com.ixverix.alvike.ui.navigation.Routes
import com.ixverix.alvike.ui.theme.LocalAlvike
import com.ixverix.alvike.ui.viewmodel.CommunityViewModel
import com.ixverix.alvike.ui.viewmodel.alvikeViewModel

/** Comunidad: the store's posts, newest first; pulling down reloads them. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommunityScreen(nav: NavHostController) {
    // The view model is obtained through alvikeViewModel under the key "community", and its
    // factory builds it from the repository it is given.
    val vm: CommunityViewModel = alvikeViewModel("community") { CommunityViewModel(it.repository) }
    val posts by vm.posts.collectAsStateWithLifecycle()
    val isLoading by vm.isLoading.collectAsStateWithLifecycle()
    val error by vm.error.collectAsStateWithLifecycle()

    // isLoading also drives the pull indicator, so the indicator spins for the first load as well
    // as for a manual refresh. Both the pull and the retry call vm::refresh.
    Scaffold(
        modifier = Modifier.atmosphere(),
        containerColor = Color.Transparent,
        topBar = { DetailTopBar("Comunidad", onBack = { nav.popBackStack() }) },
    ) { pad ->
        PullToRefreshBox(isRefreshing = isLoading, onRefresh = vm::refresh, modifier = Modifier.fillMaxSize().padding(pad)) {
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The loading block appears only while no posts have been loaded. Once posts are
                // on screen, only the pull indicator shows progress.
                if (posts.isEmpty() && isLoading) item { LoadingBlock() }
                // With posts already shown, a failed reload keeps them and only adds the message.
                if (posts.isEmpty() && !isLoading) item {
                    // An empty, idle list means either a failure or a feed with no posts. A
                    // non-null error selects the cloud icon, the error text and a Reintentar
                    // label; otherwise the card shows a neutral message with no action label.
                    EmptyState(
                        icon = if (error != null) Icons.Outlined.CloudOff else Icons.Outlined.Forum,
                        title = if (error != null) "No se pudo cargar" else "Aún no hay publicaciones",
                        message = error ?: "Pronto compartiremos novedades aquí.",
                        actionLabel = if (error != null) "Reintentar" else null,
                        onAction = vm::refresh,
                    )
                }
                // Example: a reload fails while 5 posts are shown, so this error line sits above
                // the 5 cards, which stay in place.
                if (posts.isNotEmpty()) error?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }
                // Posts are keyed by id, so each card keeps its state as the list changes. Ids
                // must be unique within the list.
                items(posts, key = { it.id }) { post ->
                    PostCard(post) { nav.navigate(Routes.post(post.id)) }
                }
            }
        }
    }
}

/** A post in a feed: its photo (or a play mark for a video), caption, date and comment count. */
@Composable
fun PostCard(post: Post, onClick: () -> Unit) {
    // The card is clipped to the 18dp rounded shape before the background, border and press
    // handling, so everything drawn afterwards follows the rounded corners.
    val palette = LocalAlvike.current
    val shape = RoundedCornerShape(18.dp)
    Column(
        Modifier.fillMaxWidth().clip(shape).background(palette.surface)
            .border(1.dp, palette.outline, shape).pressable(onClick),
    ) {
        // A video makes no media request: a square black box with a gold play mark fills the
        // frame. A photo loads from mediaUrl into the same 1:1 frame, so the image area of every
        // card has the same proportions.
        if (post.isVideo) {
            Box(Modifier.fillMaxWidth().aspectRatio(1f).background(Color.Black), contentAlignment = Alignment.Center) {
                Icon(Icons.Filled.PlayCircle, "Vídeo", Modifier.size(56.dp), tint = palette.gold)
            }
        } else {
            NetImage(post.mediaUrl, post.caption, Modifier.fillMaxWidth().aspectRatio(1f))
        }
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // A blank caption is skipped, and a long one is cut to three lines with an ellipsis.
            if (post.caption.isNotBlank()) Text(post.caption, color = palette.text, style = MaterialTheme.typography.bodyMedium,
                maxLines = 3, overflow = TextOverflow.Ellipsis)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The date takes the row's spare width through weight, which pushes the comment
                // icon and the count to the right edge.
                Text(formatDate(post.createdAt), color = palette.muted, style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.weight(1f))
                Icon(Icons.Outlined.ChatBubbleOutline, null, Modifier.size(14.dp), tint = palette.muted)
                Spacer(Modifier.width(4.dp))
                Text("${post.commentCount}", color = palette.muted, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
