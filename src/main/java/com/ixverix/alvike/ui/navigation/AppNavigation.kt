/*
 * Builds the app's single navigation graph inside a Scaffold, maps each route string to its screen
 * and hands every screen the same AppViewModel and AdminViewModel it receives. The bottom bar is
 * drawn only while the current back-stack entry's route is in Routes.tabs, and every tab click
 * goes through openTab so that switching tabs reuses saved stacks instead of piling up copies.
 * Transitions depend on the route: tab destinations fade in, while other destinations slide in
 * from a quarter of the width and slide back out when popped. Route arguments are read as strings
 * from the back-stack entry and get fallbacks before they reach the screens.
 */
package com.ixverix.alvike.ui.navigation

import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.ShoppingCart
import androidx.compose.material.icons.outlined.SportsEsports
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.ixverix.alvike.ui.screens.CartScreen
import com.ixverix.alvike.ui.screens.CatalogScreen
import com.ixverix.alvike.ui.screens.CheckoutScreen
import com.ixverix.alvike.ui.screens.CommunityScreen
import com.ixverix.alvike.ui.screens.FavoritesScreen
import com.ixverix.alvike.ui.screens.HomeScreen
import com.ixverix.alvike.ui.screens.OrderDetailScreen
import com.ixverix.alvike.ui.screens.OrdersScreen
import com.ixverix.alvike.ui.screens.PanelScreen
import com.ixverix.alvike.ui.screens.PostDetailScreen
import com.ixverix.alvike.ui.screens.ProductDetailScreen
import com.ixverix.alvike.ui.screens.admin.AdminBusinessScreen
import com.ixverix.alvike.ui.screens.admin.AdminDesignScreen
import com.ixverix.alvike.ui.screens.admin.AdminLoginScreen
import com.ixverix.alvike.ui.screens.admin.AdminOrdersScreen
import com.ixverix.alvike.ui.screens.admin.AdminPinScreen
import com.ixverix.alvike.ui.screens.admin.AdminPostsScreen
import com.ixverix.alvike.ui.screens.admin.AdminProductsScreen
import com.ixverix.alvike.ui.screens.admin.ProductEditorScreen
import com.ixverix.alvike.ui.theme.LocalAlvike
import com.ixverix.alvike.ui.viewmodel.AdminViewModel
import com.ixverix.alvike.ui.viewmodel.AppViewModel

/**
 * Order here is the left-to-right order of the bar; each route must match a composable route
 * registered below, and a tab is highlighted by comparing its route with the current route
 * template.
 */
private val tabItems = listOf(
    TabItem("home", "Inicio", Icons.Filled.Home, Icons.Outlined.Home),
    TabItem("shop", "Tienda", Icons.Filled.ShoppingCart, Icons.Outlined.ShoppingCart),
    TabItem("otaku", "Zona Friki", Icons.Filled.SportsEsports, Icons.Outlined.SportsEsports),
    TabItem("orders", "Pedidos", Icons.Filled.Inventory2, Icons.Outlined.Inventory2),
    TabItem("panel", "Panel", Icons.Filled.Person, Icons.Outlined.Person)
)

/** Navega a una pestaña del bottom-nav sin acumular la pila. */
fun NavHostController.openTab(route: String) = navigate(route) {
    // Popping to the start destination keeps the stack at the start plus at most one tab, and
    // saveState stores what was popped so restoreState can bring it back. For example, home → shop
    // → product/5 and then Pedidos saves shop's stack, and tapping Tienda later returns to
    // product/5.
    popUpTo(graph.findStartDestination().id) { saveState = true }   // el inicio es siempre "home"
    // Tapping the tab already on top does not push a second copy of it.
    launchSingleTop = true
    restoreState = true
}

/**
 * Both view models are passed in rather than created here, so every screen in the graph shares the
 * same two instances.
 */
@Composable
fun AppNavigation(appViewModel: AppViewModel, adminViewModel: AdminViewModel) {
    val navController = rememberNavController()
    // Collecting the back stack as state makes the bar and the selected tab recompose on every
    // navigation.
    val backStackEntry by navController.currentBackStackEntryAsState()
    // This is the route template, such as "product/{id}", not the filled-in path, so comparisons
    // against plain tab routes work. It is null until the graph has an entry.
    val currentRoute = backStackEntry?.destination?.route
    // Detail, cart, checkout and admin routes hide the bar unless Routes.tabs lists them.
    val showBottomBar = currentRoute in Routes.tabs
    val palette = LocalAlvike.current

    // With zero content insets the padding given to the content holds only the bottom bar's
    // height, and only that bottom value is applied to the NavHost.
    Scaffold(
        containerColor = palette.canvas,
        contentWindowInsets = WindowInsets(0.dp),
        bottomBar = {
            if (showBottomBar) {
                // Zero tonal elevation keeps the bar at palette.surface instead of an
                // elevation-tinted color.
                NavigationBar(containerColor = palette.surface, tonalElevation = 0.dp) {
                    // The tab's icon switches between its filled and outlined form by selection.
                    // The icon has no content description because the text label already names the
                    // tab.
                    tabItems.forEach { tab ->
                        val selected = currentRoute == tab.route
                        // Click estable por pestaña: evita lambdas nuevas en cada recomposición.
                        val onTabClick = remember(navController, tab) { { navController.openTab(tab.route) } }
                        NavigationBarItem(
                            selected = selected,
                            onClick = onTabClick,
                            icon = { Icon(if (selected) tab.selected else tab.unselected, null) },
                            label = {
                                Text(
                                    tab.label,
                                    softWrap = false,
                                    maxLines = 1,
                                    style = MaterialTheme.typography.labelMedium
                                )
                            },
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = palette.gold,
                                selectedTextColor = palette.gold,
                                indicatorColor = palette.gold.copy(alpha = 0.2f),
                                unselectedIconColor = palette.muted,
                                unselectedTextColor = palette.muted
                            )
                        )
                    }
                }
            }
        }
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = "home",
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = padding.calculateBottomPadding()),
            enterTransition = {
                val route = targetState.destination.route
                if (route in Routes.tabs) fadeIn(tween(220))
                else slideInHorizontally(
                    initialOffsetX = { it / 4 },
                    animationSpec = tween(280)
                ) + fadeIn(tween(280))
            },
            exitTransition = { fadeOut(tween(180)) },
            popEnterTransition = { fadeIn(tween(220)) },
            popExitTransition = {
                val route = initialState.destination.route
                if (route in Routes.tabs) fadeOut(tween(180))
                else slideOutHorizontally(
                    targetOffsetX = { it / 4 },
                    animationSpec = tween(240)
                ) + fadeOut(tween(240))
            }
        ) {
            // These five routes are the tabs. "home" must stay the start destination, because
            // openTab pops back to it.
            composable("home") { HomeScreen(navController, appViewModel) }
            // The Tienda, Zona Friki and "custom" routes reuse CatalogScreen with a different
            // section key. Because each is a separate destination, each keeps its own state.
            composable("shop") { CatalogScreen(navController, appViewModel, "tienda") }
            composable("otaku") { CatalogScreen(navController, appViewModel, "otaku") }
            composable("orders") { OrdersScreen(navController, appViewModel) }
            composable("panel") { PanelScreen(navController, appViewModel, adminViewModel) }
            composable("custom") { CatalogScreen(navController, appViewModel, "personalizado") }
            composable("favorites") { FavoritesScreen(navController, appViewModel) }
            composable("community") { CommunityScreen(navController) }

            // id is a required path segment. orEmpty turns a missing argument into an empty string
            // instead of null before it reaches the screen.
            composable("product/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) {
                ProductDetailScreen(navController, appViewModel, adminViewModel, it.arguments?.getString("id").orEmpty())
            }
            // Cart and checkout are non-tab routes, so they hide the bar and use the sliding
            // transition.
            composable("cart") { CartScreen(navController, appViewModel) }
            composable("checkout") { CheckoutScreen(navController) }
            // Order and post details read their id the same way as product/{id}.
            composable("order/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) {
                OrderDetailScreen(navController, it.arguments?.getString("id").orEmpty())
            }
            composable("post/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) {
                PostDetailScreen(navController, adminViewModel, it.arguments?.getString("id").orEmpty())
            }

            // This graph itself applies no access check to the admin routes. Any screen can reach
            // them by navigating to the route string.
            composable("admin/login") { AdminLoginScreen(navController, adminViewModel) }
            composable("admin/products") { AdminProductsScreen(navController, adminViewModel) }
            // section is an optional query argument with a default of "tienda". For example,
            // "admin/product/42" gives id "42" and section "tienda", and
            // "admin/product/42?section=otaku" gives section "otaku".
            composable(
                "admin/product/{id}?section={section}",
                arguments = listOf(
                    navArgument("id") { type = NavType.StringType },
                    navArgument("section") { type = NavType.StringType; defaultValue = "tienda" }
                )
            ) {
                // The ?: fallbacks repeat the argument defaults. id falls back to "new" if absent,
                // and section falls back to "tienda".
                ProductEditorScreen(
                    navController, adminViewModel,
                    it.arguments?.getString("id") ?: "new",
                    it.arguments?.getString("section") ?: "tienda"
                )
            }
            // Orders, design and business admin screens take only the admin view model.
            composable("admin/orders") { AdminOrdersScreen(navController, adminViewModel) }
            composable("admin/design") { AdminDesignScreen(navController, adminViewModel) }
            composable("admin/business") { AdminBusinessScreen(navController, adminViewModel) }
            // This is the only admin screen that also receives the shop's AppViewModel.
            composable("admin/posts") { AdminPostsScreen(navController, adminViewModel, appViewModel) }
            // The PIN screen is registered like the other admin routes and is reached only by
            // navigating to "admin/pin".
            composable("admin/pin") { AdminPinScreen(navController, adminViewModel) }
        }
    }
}
