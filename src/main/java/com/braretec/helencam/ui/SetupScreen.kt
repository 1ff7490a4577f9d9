/*
 * Collects a server address and access code, checks them against the server, and marks setup
 * complete only after that check succeeds. Local Compose state holds the edited fields, a busy
 * flag and one error or success message. The button launches a coroutine that normalizes the
 * address, stores the trimmed code, calls api.testConnection, and then either saves the address
 * and configured flag and calls onDone, or shows an error. Editing either field clears the error.
 * canGoBack adds a back arrow and changes the button label.
 */
package com.braretec.helencam.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.braretec.helencam.data.ApiResult
import com.braretec.helencam.data.FrigateApi
import com.braretec.helencam.data.Settings
import com.braretec.helencam.data.Urls
import com.braretec.helencam.ui.theme.calicoMoss

import kotlinx.coroutines.launch

/**
 * Setup screen: configure where the Frigate server lives and verify it connects.
 * When [canGoBack] is true it shows a back arrow.
 */
@Composable
fun SetupScreen(
    settings: Settings,
    api: FrigateApi,
    canGoBack: Boolean, // shows a back button when true
    onDone: () -> Unit,
    onBack: () -> Unit,
) {
    // Both fields start from the stored settings. remember keeps the user's edits across
    // recompositions, but they are written back only inside the button handler.
    var baseUrl by remember { mutableStateOf(settings.baseUrl) }
    var code by remember { mutableStateOf(settings.accessCode) }
    // busy disables the button and swaps its label for a spinner while a test runs. Every exit
    // path of the coroutine sets it back to false, so the button always becomes usable again.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var okMsg by remember { mutableStateOf<String?>(null) }
    // This scope is tied to the composition, so leaving the screen cancels a connection test that
    // is still running.
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (canGoBack) {
            // The full-width, start-aligned wrapper pins the back arrow to the left edge while the
            // parent column centers everything else.
            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                }
            }
        }
        Text("🐈", fontSize = 56.sp)
        Spacer(Modifier.height(8.dp))
        Text("Helen Cam", style = MaterialTheme.typography.headlineMedium)
        Text(
            "Live cat cams · replay · archive",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(28.dp))

        OutlinedTextField(
            value = baseUrl,
            onValueChange = { baseUrl = it; error = null },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Server address") },
            supportingText = { Text("Your home network or Tailscale IP, e.g. http://camhost.example:5000") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
            singleLine = true,
        )
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(
            value = code,
            onValueChange = { code = it; error = null },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Access code") },
            supportingText = { Text("The app password you set in Frigate") },
            singleLine = true,
        )

        Spacer(Modifier.height(20.dp))
        Button(
            onClick = {
                if (busy) return@Button
                busy = true; error = null; okMsg = null
                scope.launch {
                    // An empty normalized result counts as missing input: no request is made and
                    // nothing is written to settings.
                    val normalized = Urls.normalizeBase(baseUrl)
                    if (normalized.isEmpty()) {
                        error = "Enter the server address"
                        busy = false
                        return@launch
                    }
                    // The address is only saved once the server is reachable.
                    settings.accessCode = code.trim()
                    // The trimmed code is already in settings at this point and stays there
                    // whatever the result, while the address is only persisted in the Ok branch.
                    when (val res = api.testConnection(normalized)) {
                        is ApiResult.Ok -> {
                            settings.baseUrl = normalized
                            // configured is set only after a successful test, together with the
                            // normalized address. Until then the stored baseUrl keeps its earlier
                            // value.
                            settings.configured = true
                            // okMsg is set just before onDone, so "Connected" stays visible only
                            // if the caller keeps this screen on display.
                            okMsg = "Connected"
                            busy = false
                            onDone()
                        }
                        is ApiResult.Err -> {
                            // A rejected credential gets fixed wording. Any other failure shows
                            // the API's own message unchanged.
                            error = if (res.authFailure) "That access code was rejected" else res.message
                            busy = false
                        }
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy,
        ) {
            if (busy) {
                CircularProgressIndicator(modifier = Modifier.height(18.dp), strokeWidth = 2.dp)
            } else {
                // Only the label depends on canGoBack; both labels run the same test-and-save
                // handler.
                Text(if (canGoBack) "Save & reconnect" else "Connect")
            }
        }

        // Each message brings its own spacer only when it is non-null, so no empty gap is left
        // when there is nothing to show.
        error?.let {
            Spacer(Modifier.height(14.dp))
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodyMedium)
        }
        okMsg?.let {
            Spacer(Modifier.height(14.dp))
            Text(it, color = calicoMoss, style = MaterialTheme.typography.bodyMedium)
        }

        Spacer(Modifier.height(28.dp))
        // This card shows static guidance and is not tied to any state on the screen.
        ElevatedCard(modifier = Modifier.fillMaxWidth()) {
            Text(
                "Needs to reach your Frigate server directly. Join your home Wi-Fi, or use Tailscale " +
                    "to get there from anywhere.",
                modifier = Modifier.padding(14.dp),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
