/*
 * Starts the single Compose activity: it takes the shared repository from the application, builds
 * the app and admin view models, and hands both to the navigation graph inside the themed root.
 * The user's theme setting flows from AppViewModel into both the Compose theme and the system bar
 * style, so switching themes updates the bars as well.
 */
package com.ixverix.alvike

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.ixverix.alvike.ui.navigation.AppNavigation
import com.ixverix.alvike.ui.theme.AppTheme
import com.ixverix.alvike.ui.theme.ThemeOptions
import com.ixverix.alvike.ui.viewmodel.AdminViewModel
import com.ixverix.alvike.ui.viewmodel.AppViewModel

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets dark-style transparent bars before any settings are read; the effect below replaces
        // this once the theme is known.
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.Transparent.toArgb()),
            navigationBarStyle = SystemBarStyle.dark(Color.Transparent.toArgb()),
        )
        setContent {
            val app = LocalContext.current.applicationContext as AlvikeApplication
            val viewModel: AppViewModel = viewModel(
                factory = remember {
                    // remember keeps one factory across recompositions, and viewModel returns the
                    // activity-scoped instance, so the initializer runs only on first creation.
                    viewModelFactory { initializer { AppViewModel(app.repository) } }
                }
            )
            val adminViewModel: AdminViewModel = viewModel(
                factory = remember {
                    viewModelFactory { initializer { AdminViewModel(app) } }
                }
            )
            val settings by viewModel.settings.collectAsStateWithLifecycle()

            // A themeKey that matches no entry in ThemeOptions gives null, so isLight is false and
            // the bars stay dark.
            val isLight = ThemeOptions.firstOrNull { it.key == settings.themeKey }?.isLight == true
            // Ajusta el estilo de las barras del sistema al tema claro u oscuro
            LaunchedEffect(isLight) {
                // Reruns only when isLight changes; the light style with transparent scrims gives
                // dark bar icons for light themes.
                enableEdgeToEdge(
                    statusBarStyle = if (isLight) SystemBarStyle.light(Color.Transparent.toArgb(), Color.Transparent.toArgb())
                    else SystemBarStyle.dark(Color.Transparent.toArgb()),
                    navigationBarStyle = if (isLight) SystemBarStyle.light(Color.Transparent.toArgb(), Color.Transparent.toArgb())
                    else SystemBarStyle.dark(Color.Transparent.toArgb()),
                )
            }

            AppTheme(settings) {
                AppNavigation(appViewModel = viewModel, adminViewModel = adminViewModel)
            }
        }
    }
}
