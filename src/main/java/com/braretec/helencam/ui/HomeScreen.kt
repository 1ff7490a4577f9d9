/*
 * Lays out the home screen as a Scaffold with a top bar, a three-item bottom navigation bar and a
 * body that shows one tab at a time. The selected tab is a plain index kept in composition state,
 * so it starts at Live again whenever HomeScreen re-enters composition. Live and Replay both hand
 * a PlaySpec to onOpenLive, which opens the player. Archive only needs the config.
 */
package com.braretec.helencam.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.braretec.helencam.HelenApp
import com.braretec.helencam.data.AppConfig

/** Home: top bar with settings, and the Live, Replay and Archive tabs. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    app: HelenApp,
    config: AppConfig,
    onOpenSettings: () -> Unit,
    onOpenLive: (PlaySpec) -> Unit,
) {
    // 0 is Live, 1 is Replay and 2 is Archive, matching the order of the navigation list below.
    var tab by remember { mutableIntStateOf(0) }
    Scaffold(
        topBar = {
            TopAppBar(
                // The server's brand name, when it sends one, replaces the built-in title.
                title = config.brandName?.let { { Text(it, fontWeight = FontWeight.SemiBold) } }
                    ?: ComposableSingletonsHomeScreenKt.defaultTitle,
                actions = { IconButton(onClick = onOpenSettings, content = ComposableSingletonsHomeScreenKt.settingsIcon) },
            )
        },
        bottomBar = {
            NavigationBar {
                // The position of each pair in this list is the index that the when below switches
                // on. Reordering the list without changing the when would show the wrong tab body.
                listOf(
                    "Live" to Icons.Filled.Videocam,
                    "Replay" to Icons.Filled.History,
                    "Archive" to Icons.Filled.VideoLibrary,
                ).forEachIndexed { i, (label, icon) ->
                    NavigationBarItem(
                        selected = tab == i,
                        onClick = { tab = i },
                        icon = { Icon(icon, contentDescription = null) },
                        label = { Text(label) },
                    )
                }
            }
        },
    ) { padding ->
        val modifier = Modifier.padding(padding)
        // Any index other than 0 or 1 falls through to Archive.
        when (tab) {
            0 -> LiveTab(app, config, modifier, onOpenLive)
            // Replay plays through the same callback as Live. The PlaySpec it passes decides
            // whether the player opens a live stream, a recording or a clip.
            1 -> ReplayTab(app, config, modifier, onPlay = onOpenLive)
            else -> ArchiveTab(config, modifier)
        }
    }
}
