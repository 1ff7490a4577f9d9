/*
 * Shows a centered, static screen that points viewers to an external video archive. It reads one
 * optional link from AppConfig. If the link is set, a full-width button opens it with a view
 * intent through the current Context; otherwise a placeholder card takes its place. There is no
 * state of its own, and the only side effect is the button tap.
 */
package com.braretec.helencam.ui

import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.braretec.helencam.data.AppConfig

@Composable
fun ArchiveTab(config: AppConfig, modifier: Modifier = Modifier) {
    // This is read during composition because a CompositionLocal cannot be read inside the onClick
    // lambda, which runs outside composition.
    val context = LocalContext.current
    // takeIf turns both null and blank values such as "  " into null, so a whitespace-only config
    // value shows the placeholder instead of a button.
    val url = config.youtubeUrl?.takeIf { it.isNotBlank() }

    // The caller's modifier is extended rather than replaced, so fill and padding are added on top
    // of whatever the parent passes.
    Column(
        modifier = modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("📼", fontSize = 52.sp)
        Spacer(Modifier.height(10.dp))
        Text("The Juniper Archive", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(8.dp))
        Text(
            "Recent footage stays in Replay for a few days. The keepers — Juniper's best moments — are archived on her YouTube channel.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(24.dp))
        // The choice follows the config passed in, so recomposing with a new config switches
        // between the button and the card.
        if (url != null) {
            Button(onClick = {
                // Failures to open the link (e.g. no browser) are ignored.
                runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
            }, modifier = Modifier.fillMaxWidth()) { Text("▶ Open the Juniper Archive") }
        } else {
            ElevatedCard(modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("YouTube channel coming soon", style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "The channel link appears here once it's set up.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        fontSize = 13.sp,
                    )
                }
            }
        }
    }
}
