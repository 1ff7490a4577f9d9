/*
 * Shows a scrolling list with a header, a hint and one card per cam from the config. Each card
 * holds the cam's label and a 16:9 cropped snapshot loaded by Coil. A coroutine tied to the
 * composition recomputes a time bucket every five seconds. The bucket is part of each snapshot
 * URL, so every new value makes each card request a fresh 360-high image. Tapping a card passes a
 * Live PlaySpec with the cam's id and label to onOpenLive.
 */
package com.braretec.helencam.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.braretec.helencam.HelenApp
import com.braretec.helencam.data.AppConfig
import com.braretec.helencam.data.Urls
import kotlinx.coroutines.delay

/**
 * Used both as the loop delay and as the bucket width. With 5000, a clock of 12,345 ms falls in
 * bucket 2 and 15,000 ms falls in bucket 3.
 */
private const val SNAPSHOT_REFRESH_MS = 5_000L

/** A snapshot card per cam; the snapshots refresh every few seconds, a tap opens live video. */
@Composable
fun LiveTab(
    app: HelenApp,
    config: AppConfig,
    modifier: Modifier = Modifier,
    onOpenLive: (PlaySpec) -> Unit,
) {
    val base = Urls.normalizeBase(app.settings.baseUrl)
    // A new bucket gives new snapshot URLs, so the images load again.
    var tsBucket by remember { mutableLongStateOf(System.currentTimeMillis() / SNAPSHOT_REFRESH_MS) }
    // Keyed on Unit, so the loop starts once each time the tab enters composition and is cancelled
    // when the tab leaves.
    LaunchedEffect(Unit) {
        while (true) {
            delay(SNAPSHOT_REFRESH_MS)
            // Recomputed from the clock rather than incremented, so the bucket follows real time
            // even when a delay runs late.
            tsBucket = System.currentTimeMillis() / SNAPSHOT_REFRESH_MS
        }
    }
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The header and hint are fixed items ahead of the cam cards, so the cards start at list
        // index 2.
        item(content = ComposableSingletonsLiveTabKt.liveHeader)
        item(content = ComposableSingletonsLiveTabKt.liveHint)
        items(config.cams) { cam ->
            Card(onClick = { onOpenLive(PlaySpec.Live(cam.id, cam.label)) }, modifier = Modifier.fillMaxWidth()) {
                Text(cam.label, modifier = Modifier.padding(12.dp), fontWeight = FontWeight.Medium)
                // The cam id, height 360 and bucket go into the URL. The tests expect a request
                // path of the form /api/<cam>/latest.jpg?h=360&ts=.
                AsyncImage(
                    model = Urls.latestJpg(base, cam.id, 360, tsBucket),
                    contentDescription = cam.label,
                    modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.Black),
                    contentScale = ContentScale.Crop,
                )
            }
        }
    }
}
