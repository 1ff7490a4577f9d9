/*
 * Hosts the app's single Compose UI and switches between setup, home and player screens through a
 * remembered Nav value. The app starts on setup until settings report configured. It refetches the
 * app config each time home is entered and keeps the previous config when the fetch returns null.
 * Screens get callbacks that only change the Nav value, and back presses return home.
 */
package com.braretec.helencam

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.braretec.helencam.data.AppConfig
import com.braretec.helencam.data.Urls
import com.braretec.helencam.ui.HomeScreen
import com.braretec.helencam.ui.PlayerScreen
import com.braretec.helencam.ui.SetupScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { HelenRoot() }
    }
}

@Composable
fun HelenRoot() {
    val app = LocalContext.current.applicationContext as HelenApp
    var nav by remember { mutableStateOf<Nav>(if (app.settings.configured) Nav.Home else Nav.Setup) }
    var config by remember { mutableStateOf(AppConfig()) }

    // (Re)fetch the app config whenever we land on Home.
    LaunchedEffect(nav is Nav.Home) {
        // The effect key is a Boolean, so it restarts only when entering or leaving Home, not on
        // every Nav change. This check skips the fetch when leaving.
        if (nav is Nav.Home) {
            val base = Urls.normalizeBase(app.settings.baseUrl)
            app.api.fetchAppConfig(base)?.let { config = it }
        }
    }

    // Binding nav to n lets the Player branch smart-cast and read spec.
    when (val n = nav) {
        is Nav.Setup -> {
            // Block back-out of first-run setup (nowhere to go).
            if (app.settings.configured) BackHandler(enabled = true) { nav = Nav.Home }
            SetupScreen(
                settings = app.settings,
                api = app.api,
                canGoBack = app.settings.configured,
                onBack = { nav = Nav.Home },
                onDone = { nav = Nav.Home },
            )
        }
        is Nav.Home -> HomeScreen(
            app = app,
            config = config,
            onOpenSettings = { nav = Nav.Setup },
            onOpenLive = { spec -> nav = Nav.Player(spec) },
        )
        is Nav.Player -> {
            BackHandler(enabled = true) { nav = Nav.Home }   // return to main screen on back
            PlayerScreen(app, n.spec) { nav = Nav.Home }
        }
    }
}
