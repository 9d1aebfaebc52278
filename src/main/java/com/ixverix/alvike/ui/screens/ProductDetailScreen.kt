/*
 * Shows one product's detail page and its reviews. A per-product ProductViewModel supplies the
 * product, reviews, loading flag and error. AppViewModel supplies app-wide favorites, cart,
 * catalog and settings, and AdminViewModel supplies the admin PIN. The top bar shares the product
 * and opens the cart, the bottom bar adds one unit and shows a snackbar, and the body is one
 * LazyColumn of media, details and review items. Choosing a review to delete sets reviewToDelete,
 * which opens a confirmation dialog whose confirm button runs the delete and reload in a
 * coroutine.
 */
package com.ixverix.alvike.ui.screens

import android.content.Intent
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
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.AlertDialog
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.ixverix.alvike.data.Review
import com.ixverix.alvike.data.summarizeCart
import com.ixverix.alvike.ui.components.CartButton
import com.ixverix.alvike.ui.components.DetailTopBar
import com.ixverix.alvike.ui.components.EmptyState
import com.ixverix.alvike.ui.components.GoldButton
import com.ixverix.alvike.ui.components.LoadingBlock
import com.ixverix.alvike.ui.components.NetImage
import com.ixverix.alvike.ui.components.RatingStars
import com.ixverix.alvike.ui.components.VideoPlayer
import com.ixverix.alvike.ui.components.atmosphere
import com.ixverix.alvike.ui.components.fcfa
import com.ixverix.alvike.ui.components.formatDate
import com.ixverix.alvike.ui.components.formatRating
import com.ixverix.alvike.ui.navigation.Routes
import com.ixverix.alvike.ui.theme.LocalAlvike
import com.ixverix.alvike.ui.viewmodel.AdminViewModel
import com.ixverix.alvike.ui.viewmodel.AppViewModel
import com.ixverix.alvike.ui.viewmodel.ProductViewModel
import com.ixverix.alvike.ui.viewmodel.alvikeViewModel
import kotlinx.coroutines.launch

/**
 * Producto: photos, video, price, rating and reviews, with favorite, share and add to cart. With
 * the owner's PIN each review can be deleted after a confirmation.
 */
@Composable
fun ProductDetailScreen(nav: NavHostController, appVm: AppViewModel, adminVm: AdminViewModel, productId: String) {
    // Keyed by id, so each product gets its own view model.
    val vm: ProductViewModel = alvikeViewModel("product-$productId") { ProductViewModel(it.repository, productId) }
    // Each flow is collected only while the lifecycle is at least started, and every new emission
    // recomposes the screen.
    val state by vm.state.collectAsStateWithLifecycle()
    val favorites by appVm.favorites.collectAsStateWithLifecycle()
    val cart by appVm.cart.collectAsStateWithLifecycle()
    val products by appVm.products.collectAsStateWithLifecycle()
    val settings by appVm.settings.collectAsStateWithLifecycle()
    // The PIN is nullable; further down, pin != null is passed as the admin flag for the review
    // items.
    val pin by adminVm.pin.collectAsStateWithLifecycle()
    val palette = LocalAlvike.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Holds the review awaiting confirmation, and null means no dialog; it survives recomposition
    // but is lost when the screen leaves the composition.
    val reviewToDelete = remember { mutableStateOf<Review?>(null) }
    // Built once per view model instance, so the empty state and the inline retry button get the
    // same callback object across recompositions.
    val retry = remember(vm) { ProductLoadReference(vm) }
    // Recomputed only when the cart, catalog or settings change; summary.units is the count shown
    // on the cart button.
    val summary = remember(cart, products, settings) { summarizeCart(cart, products, settings) }
    // Read into a local val so the null checks below smart-cast it to non-null.
    val product = state.product

    Scaffold(
        modifier = Modifier.atmosphere(),
        containerColor = Color.Transparent,
        topBar = {
            DetailTopBar("Producto", onBack = { nav.popBackStack() }) {
                // The share button appears only once the product has loaded. The shared text joins
                // name, formatted price and store name, as in "name · price en store", and
                // createChooser lets the user pick the receiving app each time.
                if (product != null) IconButton(
                    onClick = {
                        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, "${product.name} · ${fcfa(product.price)} en ${settings.storeName}")
                        context.startActivity(Intent.createChooser(send, "Compartir"))
                    },
                    content = ProductDetailScreenLambdas.shareIcon,
                )
                // Shown even while loading or after an error, since the cart count does not depend
                // on this product.
                CartButton(summary.units, onClick = { nav.navigate(Routes.CART) })
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
        bottomBar = {
            if (product != null) Box(
                Modifier.fillMaxWidth().background(palette.canvas).navigationBarsPadding()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
            ) {
                // For sold-out products the button stays visible but is disabled and reads
                // Agotado. The snackbar work is launched in the screen's remembered scope, so it
                // is cancelled if the screen leaves the composition.
                GoldButton(
                    text = if (product.soldOut) "Agotado" else "Añadir a la cesta",
                    onClick = {
                        // The summary is the one before this unit, as addToCartSnackbar expects.
                        val before = summary
                        appVm.addToCart(product.id)
                        scope.launch { addToCartSnackbar(before, product, snackbar, nav) }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !product.soldOut,
                )
            }
        },
    ) { pad ->
        if (product == null) {
            // With no product, a load in progress shows the loading block. Otherwise the error
            // message, or a fallback text when error is null, is shown with a retry action.
            if (state.isLoading) LoadingBlock(Modifier.padding(pad))
            else EmptyState(
                icon = Icons.Outlined.ErrorOutline,
                title = "No se pudo cargar el producto",
                message = state.error ?: "Puede que ya no esté disponible.",
                modifier = Modifier.padding(pad),
                actionLabel = "Reintentar",
                onAction = retry,
            )
            // Stops here so the list below only ever runs with a non-null product.
            return@Scaffold
        }
        // pin != null is the admin flag, and reviewToDelete is the state that opens the
        // confirmation dialog below.
        val reviewContent = ProductDetailReviewItemContent(state.reviews, pin != null, reviewToDelete)
        LazyColumn(Modifier.fillMaxSize().padding(pad), contentPadding = PaddingValues(bottom = 16.dp)) {
            item {
                // An empty image list becomes a single empty-string entry, so the gallery always
                // has one slot.
                val images = product.images.ifEmpty { listOf("") }
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each image is a square as wide as the row, so one photo fills the visible
                    // width and the rest scroll in horizontally.
                    items(images) { url ->
                        NetImage(url, product.name, Modifier.fillParentMaxWidth().aspectRatio(1f))
                    }
                }
            }
            // The video item is added only for a non-null, non-blank URL; otherwise no item, and
            // so no gap, is added.
            product.videoUrl?.takeIf { it.isNotBlank() }?.let { video ->
                item { VideoPlayer(video, Modifier.fillMaxWidth().aspectRatio(16f / 9f).padding(top = 8.dp)) }
            }
            item {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(product.name, color = palette.text, style = MaterialTheme.typography.headlineSmall,
                            modifier = Modifier.weight(1f))
                        // Membership in the app-wide favorites decides both the icon and its
                        // spoken label; the tap toggles through appVm, and the next favorites
                        // emission redraws the icon.
                        val isFavorite = product.id in favorites
                        IconButton(onClick = { appVm.toggleFavorite(product.id) }) {
                            Icon(
                                if (isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                                if (isFavorite) "Quitar de favoritos" else "Añadir a favoritos",
                                tint = palette.gold,
                            )
                        }
                    }
                    Text(fcfa(product.price), color = palette.gold, style = MaterialTheme.typography.titleLarge)
                    // The rating line is hidden when there are no reviews, so such a product shows
                    // no stars; with rating 4.5 and 12 reviews it reads formatRating(4.5) · 12
                    // reseñas.
                    if (product.reviewCount > 0) Row(verticalAlignment = Alignment.CenterVertically) {
                        RatingStars(product.rating)
                        Spacer(Modifier.width(6.dp))
                        Text("${formatRating(product.rating)} · ${product.reviewCount} reseñas", color = palette.muted,
                            style = MaterialTheme.typography.bodySmall)
                    }
                    if (product.soldOut) Text("Agotado por ahora", color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.titleSmall)
                    // The fee comes from the store settings, not the product, so one settings
                    // change applies to every customizable product.
                    if (product.customizable) Text(
                        "Personalizable por ${fcfa(settings.customizationFee)} más: describe tu diseño en la cesta.",
                        color = palette.muted, style = MaterialTheme.typography.bodySmall,
                    )
                    if (product.description.isNotBlank()) Text(product.description, color = palette.text,
                        style = MaterialTheme.typography.bodyMedium)
                    // A failed reload keeps the cached product on screen and offers the retry here.
                    state.error?.let { error ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier.weight(1f))
                            TextButton(onClick = retry) { Text("Reintentar") }
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    // The count is the size of the loaded review list, which is separate from the
                    // product.reviewCount used in the rating line.
                    Text("Reseñas (${state.reviews.size})", color = palette.text, style = MaterialTheme.typography.titleLarge)
                    // Requiring isLoading to be false keeps the empty message hidden while a load
                    // is in progress.
                    if (state.reviews.isEmpty() && !state.isLoading) Text("Aún no hay reseñas.", color = palette.muted,
                        style = MaterialTheme.typography.bodyMedium)
                }
            }
            // Reviews are added by index. The key lookup gets the id selector and the review list,
            // so row keys follow review ids rather than positions, and every row gets the null
            // content type.
            items(
                state.reviews.size,
                key = ProductDetailKeyLookup({ it.id }, state.reviews),
                contentType = ProductDetailContentTypeLookup(ProductDetailNullContentType, state.reviews),
            ) { reviewContent(this, it) }
        }
    }

    // Composed after the Scaffold, the dialog covers the whole screen while a review is pending.
    // Confirm clears the pending review before launching deleteReviewAndReload, so the dialog
    // closes at once; dismissing or Cancelar only clears it.
    reviewToDelete.value?.let { review ->
        AlertDialog(
            onDismissRequest = { reviewToDelete.value = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        reviewToDelete.value = null
                        scope.launch { deleteReviewAndReload(adminVm, review, vm, snackbar) }
                    },
                    content = ProductDetailScreenLambdas.deleteButton,
                )
            },
            dismissButton = {
                TextButton(onClick = { reviewToDelete.value = null }, content = ProductDetailScreenLambdas.cancelButton)
            },
            title = ProductDetailScreenLambdas.deleteReviewTitle,
            text = { Text("Se borrará la reseña de ${review.name}.") },
        )
    }
}

/** A review: name, stars, text, date and its photos; the owner also gets a delete button. */
@Composable
fun ReviewItem(review: Review, isAdmin: Boolean, onDelete: () -> Unit) {
    val palette = LocalAlvike.current
    // Built from this review's photo list and used as the item content for each index of the photo
    // row.
    val photoContent = ReviewItemImageContent(review.images)
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
            .background(palette.surface, RoundedCornerShape(14.dp)).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A blank name falls back to Cliente, so the header always shows a name.
            Text(review.name.ifBlank { "Cliente" }, color = palette.text, style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.weight(1f))
            // The review's rating is converted to Double for RatingStars, which the product header
            // calls with the product's own rating.
            RatingStars(review.rating.toDouble(), size = 13.dp)
            // The delete button appears only when isAdmin is true; what onDelete does is up to the
            // caller.
            if (isAdmin) IconButton(onClick = onDelete) {
                Icon(Icons.Filled.Delete, "Borrar reseña", tint = palette.muted)
            }
        }
        if (review.text.isNotBlank()) Text(review.text, color = palette.text, style = MaterialTheme.typography.bodyMedium)
        Text(formatDate(review.createdAt), color = palette.muted, style = MaterialTheme.typography.labelSmall)
        // The photo row is left out when the review has no photos, so such reviews add no empty
        // row.
        if (review.images.isNotEmpty()) LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Photos are added by index with no keys, each with the null content type from the
            // lookup.
            items(
                review.images.size,
                contentType = ReviewItemContentTypeLookup(ReviewItemNullContentType, review.images),
            ) { photoContent(this, it) }
        }
    }
}
