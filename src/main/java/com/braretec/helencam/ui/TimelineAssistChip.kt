/*
 * Shows a "Last hour" chip in a lazy list. Tapping it plays the camera's recordings from the past
 * hour. The remembered click handler builds a VOD range URL for the last 3600 seconds and passes a
 * titled PlaySpec.Vod to onPlay.
 */
package com.braretec.helencam.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.braretec.helencam.data.Urls
import java.time.Instant

internal class TimelineAssistChip(
    private val onPlay: (PlaySpec) -> Unit,
    private val base: String,
    private val camId: String,
    private val camLabel: String
    ) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val onClick = remember(onPlay, base, camId, camLabel) {
            {
                // The clock is read when the chip is tapped, not during composition, so the window
                // ends at the click; for example, now=10000 requests 6400 to 10000.
                val now = Instant.now().epochSecond
                val url = Urls.vodRange(base, camId, now - 3600, now)
                val title = "$camLabel \u00b7 last hour"
                onPlay(PlaySpec.Vod(url, title))
            }
        }
        AssistChip(
            onClick = onClick,
            label = { Text("Last hour") },
            colors = AssistChipDefaults.assistChipColors(
                containerColor = MaterialTheme.colorScheme.primary,
                labelColor = MaterialTheme.colorScheme.onPrimary
            )
        )
    }
}
