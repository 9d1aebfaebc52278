/*
 * Renders one admin list row: the post card, with a delete button overlaid in its top-end corner.
 * Tapping the card navigates to that post's route. Tapping delete only stores the post in the
 * shared toDelete state, so the caller decides what follows.
 */
package com.ixverix.alvike.ui.screens.admin

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.ixverix.alvike.data.Post
import com.ixverix.alvike.ui.navigation.Routes
import com.ixverix.alvike.ui.screens.PostCard

@Composable
internal fun LazyItemScope.AdminPostItemContent(
    items: List<Post>,
    index: Int,
    nav: NavHostController,
    toDelete: MutableState<Post?>
) {
    // The index must lie in 0 until items.size, or this lookup throws.
    val post = items[index]
    Box {
        PostCard(post) {
            nav.navigate(Routes.post(post.id))
        }
        IconButton(
            onClick = { toDelete.value = post },
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(8.dp)
        ) {
            Icon(
                Icons.Outlined.Delete,
                contentDescription = "Borrar"
            )
        }
    }
}
